/*
 * Turns raw cursor strings into display text for list rows on several screens, choosing a
 * formatter by the mode value fixed at construction. Each constructor pairs a row layout with a
 * host activity. bindText then casts that host back to its concrete screen class to read label
 * arrays, a PackageManager, a database adapter and localized strings. Title views treat the text
 * as an index into a host array. Parameter views split a "<code>#<value>" string and rewrite the
 * value according to the code. Mode and host class must agree, because each branch casts host
 * without checking its type.
 */
package app.listeners;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.Show_Log;
import com.norvato.NFC_ReTAG.TagEdit;
import com.norvato.NFC_ReTAG.TagEdit_GB;
import com.norvato.NFC_ReTAG.TemplateEdit;
import com.norvato.NFC_ReTAG.info;

public final class TagFieldAdapter extends adapters.TagCursorAdapter {
  /**
   * The screen that owns the list. Each branch of bindText casts it to the class its mode implies,
   * then reads lookup arrays and strings from it.
   */
  public final FragmentActivity host;
  /**
   * Selects the bindText branch: 0 is log rows, 1 TagEdit, 2 TagEdit_GB and 3 TemplateEdit. Any
   * other value, including the 4 set by the info constructor, goes to the info branch.
   */
  public final int mode;

  /**
   * Adapter for the log screen, using log_row and no starting cursor. Mode 0 rewrites only empty
   * title and UID cells.
   */
  public TagFieldAdapter(Show_Log log, Context context, String[] from, int[] to) {
    super(context, R.layout.log_row, null, from, to, 2);
    mode = 0;
    host = log;
  }

  /**
   * Adapter for the info screen, using info_row and the given cursor. Mode 4 falls into bindText's
   * default branch, which casts host to info.
   */
  public TagFieldAdapter(info info_ctx, Context context, Cursor c, String[] from, int[] to) {
    super(context, R.layout.info_row, c, from, to, 2);
    mode = 4;
    host = info_ctx;
  }

  /**
   * Constructor for edit screens, using activity_row. The caller's mode must match the activity's
   * class (1 TagEdit, 2 TagEdit_GB, 3 TemplateEdit, other values info), or the cast in bindText
   * throws ClassCastException.
   */
  public TagFieldAdapter(FragmentActivity activity, Context context, String[] from, int[] to, int mode) {
    super(context, R.layout.activity_row, null, from, to, 2);
    this.mode = mode;
    host = activity;
  }

  @Override
  public final void bindText(TextView view, String text) {
    // Each branch ends with setText, so a view with no matching rule shows its text unchanged.
    switch (mode) {
      case 0:
        Show_Log showLog = (Show_Log) host;
        switch (view.getId()) {
          case R.id.log_title:
            // Calling "".equals(text) instead of text.equals("") also copes with null. A null
            // title is not replaced and reaches setText as null.
            if ("".equals(text)) {
              text = "N/A";
            }
            break;
          case R.id.log_uid:
            if ("".equals(text)) {
              // An empty UID becomes the localized unknown label taken from the log screen's
              // resources. Other cells in the row pass through as they are.
              text=showLog.getString(R.string.log_unknown);
            }
            break;
        }
        view.setText(text);
        break;
      case 1:
        // TagEdit rows go through formatTagField, which applies the same code rules as below but
        // with TagEdit's own arrays.
        formatTagField(view, text);
        break;
      case 2:
        // TagEdit_GB keeps its lookups inline. Unlike the info, TemplateEdit and TagEdit
        // formatters, its code 52 case shows content: URIs unchanged instead of querying their
        // display name.
        TagEdit_GB tagEditGb = (TagEdit_GB) host;
        String gbText = text;
        switch (view.getId()) {
          case R.id.activity_title:
            try {
              // The text is an index into templateTypes. Non-numeric text is shown unchanged, but
              // an index outside the array is not caught.
              gbText = tagEditGb.templateTypes[Integer.parseInt(text)];
            } catch (NumberFormatException e) {
              e.printStackTrace();
            }
            break;
          case R.id.item_parameter:
            // subtitle format is "<code>#<value>"
            String[] gbParams = text.split("#", -1);
            // The value is everything after the first '#', so later '#' signs stay in it. For
            // example, "36#a/#/b" gives the value "a/#/b", which case 36 then cuts down to "b".
            gbText = text.substring(gbParams[0].length() + 1);
            try {
              // If the prefix before '#' is not a number, the catch at the end leaves gbText as
              // the raw value after '#'.
              int code = Integer.parseInt(gbParams[0]);
              switch (code) {
                case 7:
                  // Codes 7, 12, 31, 32, 37, 49 and 61 index a TagEdit_GB array with the numeric
                  // value. The same code points at a different array in each host, so changing a
                  // code here leaves the other three formatters as they are.
                  gbText = tagEditGb.typeNames[Integer.parseInt(gbText)];
                  break;
                case 9:
                case 45:
                  try {
                    // Codes 9 and 45 hold a package name, which is swapped for the installed app's
                    // label. A package that is not found keeps its raw name.
                    ApplicationInfo appInfo = tagEditGb.pm.getApplicationInfo(gbText,
                            PackageManager.GET_META_DATA);
                    gbText = (String) tagEditGb.pm.getApplicationLabel(appInfo);
                  } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                  }
                  break;
                case 12:
                  gbText = tagEditGb.cycleNames[Integer.parseInt(gbText)];
                  break;
                case 25:
                  // The values -30, -20 and -10 each join sp_auto with a second string and a
                  // space; for example, -20 gives the sp_auto and sp_on texts. Any other number is
                  // shown as parsed, so "07" displays as "7".
                  int result = Integer.parseInt(gbText);
                  switch (result) {
                    case -30:
                      gbText = (tagEditGb.getString(R.string.sp_auto) + " " + tagEditGb.getString(
                              R.string.sp_toggle));
                      break;
                    case -20:
                      gbText = (tagEditGb.getString(R.string.sp_auto) + " " + tagEditGb.getString(
                              R.string.sp_on));
                      break;
                    case -10:
                      gbText = (tagEditGb.getString(R.string.sp_auto) + " " + tagEditGb.getString(
                              R.string.sp_off));
                      break;
                    default:
                      gbText = String.valueOf(result);
                      break;
                  }
                  break;
                case 31:
                  gbText = tagEditGb.menuIds[Integer.parseInt(gbText)];
                  break;
                case 32:
                  gbText = tagEditGb.unitNames[Integer.parseInt(gbText)];
                  break;
                case 33:
                  // The first two characters give a length, and only that many following
                  // characters are shown, followed by a fixed " ***". For example, "05Hellosecret"
                  // becomes "Hello ***".
                  gbText = gbText.substring(2, Integer.parseInt(gbText.substring(0, 2)) + 2) + " ***";
                  break;
                case 36:
                  try {
                    // Only the part after the first "/#/" is shown. Without that separator, index
                    // 1 does not exist, and the catch keeps the whole value.
                    gbText = gbText.split("/#/", -1)[1];
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                  break;
                case 37:
                  gbText = tagEditGb.wifiLabels[Integer.parseInt(gbText)];
                  break;
                case 40:
                case 38:
                case 39:
                  // Codes 38, 39 and 40 never show their value; they display only the localized
                  // file label.
                  gbText = tagEditGb.getString(R.string.file);
                  break;
                case 42:
                case 43:
                  // The first two characters give a length at which the rest is split with a
                  // space: "05HelloWorld" becomes "Hello World". A prefix of "-9" parses to -9 and
                  // shows "ReTag BC " plus the rest instead, so "-9abc" gives "ReTag BC abc".
                  int len = Integer.parseInt(gbText.substring(0, 2));
                  if (len == -9) {
                    gbText = "ReTag BC " + gbText.substring(2);
                  } else {
                    gbText = gbText.substring(2, len + 2) + " " + gbText.substring(len + 2);
                  }
                  break;
                case 44:
                  int value = Integer.parseInt(gbText);
                  String template_name = String.valueOf(value);
                  try {
                    // The value is a template id. The template_name column of the fetched row
                    // replaces it. With no row, or no such column, the id number itself is shown.
                    Cursor cursor = tagEditGb.dbAdapter.fetchTemplate((long) value);
                    if (cursor != null && cursor.getCount() > 0) {
                      cursor.moveToFirst();
                      template_name = cursor.getString(
                              cursor.getColumnIndexOrThrow("template_name"));
                    }
                    cursor.close();
                  } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                  }
                  gbText = template_name;
                  break;
                case 49:
                  gbText = tagEditGb.tagTypes[Integer.parseInt(gbText)];
                  break;
                case 50:
                  // Code 50 is handed whole to the host's formatTagLabel helper.
                  gbText = tagEditGb.formatTagLabel(gbText);
                  break;
                case 51:
                  // Character 0 is skipped and the next six characters are grouped in pairs. For
                  // example, "+013045" becomes "01:30:45".
                  gbText = gbText.substring(1, 3) + ":" + gbText.substring(3, 5) + ":" + gbText.substring(5, 7);
                  break;
                case 52:
                  try {
                    Uri uri = Uri.parse(gbText);
                    // Only URIs not starting with "content:" are cut to their last path segment;
                    // content URIs are displayed in full in this branch.
                    if (!gbText.startsWith("content:")) {
                      gbText = uri.getLastPathSegment();
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                  break;
                case 53:
                  String firstPulse = "";
                  String secondPulse = "";
                  String thirdPulse = "";
                  String fourthPulse = "";

                  // Each of the first four characters is a pulse digit: 2 gives the long label, 1
                  // the short label, 0 the none label, and any other character an empty piece. For
                  // example, "2101" shows long, short, none and short separated by spaces. The
                  // value needs at least four characters.
                  if (gbText.substring(0, 1).equals("2")) {
                    firstPulse = tagEditGb.getString(R.string.vibe_long);
                  } else if (gbText.substring(0, 1).equals("1")) {
                    firstPulse = tagEditGb.getString(R.string.vibe_short);
                  } else if (gbText.substring(0, 1).equals("0")) {
                    firstPulse = tagEditGb.getString(R.string.vibe_none);
                  }
                  if (gbText.substring(1, 2).equals("2")) {
                    secondPulse = tagEditGb.getString(R.string.vibe_long);
                  } else if (gbText.substring(1, 2).equals("1")) {
                    secondPulse = tagEditGb.getString(R.string.vibe_short);
                  } else if (gbText.substring(1, 2).equals("0")) {
                    secondPulse = tagEditGb.getString(R.string.vibe_none);
                  }
                  if (gbText.substring(2, 3).equals("2")) {
                    thirdPulse = tagEditGb.getString(R.string.vibe_long);
                  } else if (gbText.substring(2, 3).equals("1")) {
                    thirdPulse = tagEditGb.getString(R.string.vibe_short);
                  } else if (gbText.substring(2, 3).equals("0")) {
                    thirdPulse = tagEditGb.getString(R.string.vibe_none);
                  }
                  if (gbText.substring(3, 4).equals("2")) {
                    fourthPulse = tagEditGb.getString(R.string.vibe_long);
                  } else if (gbText.substring(3, 4).equals("1")) {
                    fourthPulse = tagEditGb.getString(R.string.vibe_short);
                  } else if (gbText.substring(3, 4).equals("0")) {
                    fourthPulse = tagEditGb.getString(R.string.vibe_none);
                  }
                  gbText = (firstPulse + " " + secondPulse + " "
                          + thirdPulse + " " + fourthPulse
                  );
                  break;
                case 54:
                  // Code 54 drops the first character of the value, so "x42" shows "42".
                  gbText = gbText.substring(1);
                  break;
                case 55:
                  // Characters 1 to 4 hold a four-digit length, and the text starts at index 5.
                  // For example, "x0003abcdef" shows "abc"; character 0 is ignored.
                  gbText = gbText.substring(5, Integer.parseInt(gbText.substring(1, 5)) + 5);
                  break;
                case 61:
                  gbText = tagEditGb.retagActions[Integer.parseInt(gbText)];
                  break;
                default:
                  // Codes listed in activityTypeIds use the value as an index into activityNames.
                  // Unlisted codes show the value unchanged.
                  for (int k = 0; k < tagEditGb.activityTypeIds.length; k++) {
                    // The inner break leaves only the for loop, at the first matching id. The
                    // break after the loop then leaves the switch.
                    if (tagEditGb.activityTypeIds[k] == code) {
                      gbText = tagEditGb.activityNames[Integer.parseInt(gbText)];
                      break;
                    }
                  }
                  break;
              }
            } catch (NumberFormatException e) {
              // A NumberFormatException thrown inside any case stops that case. gbText keeps what
              // it held at that moment, usually the raw value after '#'.
              e.printStackTrace();
            }
            break;
        }
        // Views other than activity_title and item_parameter reach here with their text unchanged.
        view.setText(gbText);
        break;
      case 3:
        // TemplateEdit rows use formatTemplateField, which mirrors these rules with TemplateEdit's
        // arrays.
        formatTemplateField(view, text);
        break;
      default:
        // Every mode not matched above, including 4 from the info constructor, casts host to info.
        // Any other host class throws ClassCastException here.
        info info_ctx = (info) host;
        String infoText = text;
        switch (view.getId()) {
          case R.id.activity_title:
            try {
              // The title text is a numeric index into info's titles array; for example, "2" shows
              // titles[2]. Non-numeric text stays as given.
              infoText = info_ctx.titles[Integer.parseInt(text)];
            } catch (NumberFormatException e) {
              e.printStackTrace();
            }
            break;
          case R.id.item_parameter:
            // subtitle format is "<code>#<value>"
            String[] subparams = text.split("#", -1);
            // This is the same "<code>#<value>" split as in the TagEdit_GB branch, but the lookups
            // below read info's arrays. For example, code 7 uses valueNames here, where TagEdit_GB
            // uses typeNames.
            infoText = text.substring(subparams[0].length() + 1);
            try {
              int code = Integer.parseInt(subparams[0]);

              switch (code) {
                case 7:
                  infoText = info_ctx.valueNames[Integer.parseInt(infoText)];
                  break;
                case 9:
                case 45:
                  try {
                    ApplicationInfo appInfo = info_ctx.packageManager.getApplicationInfo(
                            infoText, PackageManager.GET_META_DATA);
                    infoText = (String) info_ctx.packageManager.getApplicationLabel(appInfo);
                  } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                  }
                  break;
                case 12:
                  infoText = info_ctx.subtitles[Integer.parseInt(infoText)];
                  break;
                case 25:
                  // The three negative auto values map to joined strings. The default has no
                  // break, but it is the last label, so control simply reaches the end of the
                  // switch.
                  int result = Integer.parseInt(infoText);
                  switch (result) {
                    case -30:
                      infoText = (info_ctx.getString(R.string.sp_auto) + " " + info_ctx.getString(
                              R.string.sp_toggle));
                      break;
                    case -20:
                      infoText = (info_ctx.getString(R.string.sp_auto) + " " + info_ctx.getString(
                              R.string.sp_on));
                      break;
                    case -10:
                      infoText = (info_ctx.getString(R.string.sp_auto) + " " + info_ctx.getString(
                              R.string.sp_off));
                      break;
                    default:
                      infoText = String.valueOf(result);
                  }
                  break;
                case 31:
                  infoText = info_ctx.hints[Integer.parseInt(infoText)];
                  break;
                case 32:
                  infoText = info_ctx.categories[Integer.parseInt(infoText)];
                  break;
                case 33:
                  // Length-prefixed masking as in the TagEdit_GB branch: "03abcdef" shows "abc
                  // ***".
                  infoText = infoText.substring(2, Integer.parseInt(infoText.substring(0, 2)) + 2) + " ***";
                  break;
                case 36:
                  try {
                    infoText = infoText.split("/#/", -1)[1];
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                  break;
                case 37:
                  infoText = info_ctx.labels[Integer.parseInt(infoText)];
                  break;
                case 40:
                case 38:
                case 39:
                  infoText = info_ctx.getString(R.string.file);
                  break;
                case 42:
                case 43:
                  // The length may take both digits. For example, "10abcdefghijXY" splits after
                  // ten characters and gives "abcdefghij XY".
                  int len = Integer.parseInt(infoText.substring(0, 2));
                  if (len == -9) {
                    infoText = "ReTag BC " + infoText.substring(2);
                  } else {
                    infoText = infoText.substring(2, len + 2) + " " + infoText.substring(len + 2);
                  }
                  break;
                case 44:
                  int value = Integer.parseInt(infoText);
                  String template_name = String.valueOf(value);
                  try {
                    // Template names come from info's dbAdapter, with the same fallback to the
                    // numeric id when no name is read.
                    Cursor cursor = info_ctx.dbAdapter.fetchTemplate((long) value);
                    if (cursor != null && cursor.getCount() > 0) {
                      cursor.moveToFirst();
                      template_name = cursor.getString(
                              cursor.getColumnIndexOrThrow("template_name"));
                    }
                    cursor.close();
                  } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                  }
                  infoText = template_name;
                  break;
                case 49:
                  infoText = info_ctx.sizes[Integer.parseInt(infoText)];
                  break;
                case 50:
                  // Code 50 is resolved by info's getTagTitle helper.
                  infoText = info_ctx.getTagTitle(infoText);
                  break;
                case 51:
                  infoText = infoText.substring(1, 3) + ":" + infoText.substring(3, 5) + ":" + infoText.substring(5, 7);
                  break;
                case 52:
                  try {
                    Uri uri = Uri.parse(infoText);
                    // For content: URIs the provider is queried, and the DISPLAY_NAME column of
                    // the first row becomes the text. The finally block closes the cursor even
                    // when reading it throws.
                    if (infoText.startsWith("content:")) {
                      Cursor cursor = info_ctx.getBaseContext().getContentResolver().query(uri,
                              null, null, null, null);
                      try {
                        if (cursor != null && cursor.moveToFirst()) {
                          cursor.moveToFirst();
                          infoText = cursor.getString(
                                  cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                      } finally {
                        cursor.close();
                      }
                    } else {
                      infoText = uri.getLastPathSegment();
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                  break;
                case 53:
                  String firstPulse = "";
                  String secondPulse = "";
                  String thirdPulse = "";
                  String fourthPulse = "";

                  // Same four-digit pulse pattern as in the TagEdit_GB branch. For example, "0022"
                  // shows the none, none, long and long labels.
                  if (infoText.substring(0, 1).equals("2")) {
                    firstPulse = info_ctx.getString(R.string.vibe_long);
                  } else if (infoText.substring(0, 1).equals("1")) {
                    firstPulse = info_ctx.getString(R.string.vibe_short);
                  } else if (infoText.substring(0, 1).equals("0")) {
                    firstPulse = info_ctx.getString(R.string.vibe_none);
                  }
                  if (infoText.substring(1, 2).equals("2")) {
                    secondPulse = info_ctx.getString(R.string.vibe_long);
                  } else if (infoText.substring(1, 2).equals("1")) {
                    secondPulse = info_ctx.getString(R.string.vibe_short);
                  } else if (infoText.substring(1, 2).equals("0")) {
                    secondPulse = info_ctx.getString(R.string.vibe_none);
                  }
                  if (infoText.substring(2, 3).equals("2")) {
                    thirdPulse = info_ctx.getString(R.string.vibe_long);
                  } else if (infoText.substring(2, 3).equals("1")) {
                    thirdPulse = info_ctx.getString(R.string.vibe_short);
                  } else if (infoText.substring(2, 3).equals("0")) {
                    thirdPulse = info_ctx.getString(R.string.vibe_none);
                  }
                  if (infoText.substring(3, 4).equals("2")) {
                    fourthPulse = info_ctx.getString(R.string.vibe_long);
                  } else if (infoText.substring(3, 4).equals("1")) {
                    fourthPulse = info_ctx.getString(R.string.vibe_short);
                  } else if (infoText.substring(3, 4).equals("0")) {
                    fourthPulse = info_ctx.getString(R.string.vibe_none);
                  }
                  infoText = (firstPulse + " " + secondPulse + " "
                          + thirdPulse + " " + fourthPulse
                  );
                  break;
                case 54:
                  infoText = infoText.substring(1);
                  break;
                case 55:
                  // A four-digit length sits at index 1. For example, "#0012hello world!" reads 12
                  // and shows "hello world!".
                  infoText = infoText.substring(5, Integer.parseInt(infoText.substring(1, 5)) + 5);
                  break;
                case 61:
                  infoText = info_ctx.units[Integer.parseInt(infoText)];
                  break;
                default:
                  // The default branch looks the code up in info.codes. On a match the value
                  // indexes typeNames; codes not listed keep the raw value.
                  for (int i = 0; i < info_ctx.codes.length; i++) {
                    if (info_ctx.codes[i] == code) {
                      infoText = info_ctx.typeNames[Integer.parseInt(infoText)];
                      break;
                    }
                  }
                  break;
              }
            } catch (NumberFormatException e) {
              e.printStackTrace();
            }
            break;
        }
        // The rewritten, or untouched, text is written to the view once, after all lookups.
        view.setText(infoText);
        break;

    }
  }

  /**
   * Formats TemplateEdit rows. Titles index activityNames, and parameter cells follow the same
   * code rules as bindText, with TemplateEdit's arrays and its adapter field used for template
   * names.
   */
  private void formatTemplateField(TextView view, String data) {
    TemplateEdit templateEdit = (TemplateEdit) host;
    String[] subparams;

    switch (view.getId()) {
      case R.id.activity_title:
        try {
          // The title is a numeric index; for example, "3" shows activityNames[3]. Text that does
          // not parse is left as it came.
          data = templateEdit.activityNames[Integer.parseInt(data)];
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        break;
      case R.id.item_parameter:
        // subtitle format is "<code>#<value>"
        subparams = data.split("#", -1);
        // For example, "44#12" splits into code 44 and value "12", and case 44 then looks up
        // template 12.
        data = data.substring(subparams[0].length() + 1);
        try {
          int code = Integer.parseInt(subparams[0]);
          switch (code) {
            case 7:
              // Code 7 reads groupNames here; the other screens map the same code to their own
              // arrays.
              data = templateEdit.groupNames[Integer.parseInt(data)];
              break;
            case 9:
            case 45:
              try {
                ApplicationInfo appInfo = templateEdit.packageManager.getApplicationInfo(data,
                        PackageManager.GET_META_DATA);
                data = (String) templateEdit.packageManager.getApplicationLabel(appInfo);
              } catch (
                      PackageManager.NameNotFoundException e) {
                e.printStackTrace();
              }
              break;
            case 12:
              // Code 12 indexes activityIcons in this screen.
              data = templateEdit.activityIcons[Integer.parseInt(data)];
              break;
            case 25:
              // Values other than the three auto values are re-rendered from the parsed int, so a
              // leading zero or a plus sign is dropped.
              int result = Integer.parseInt(data);
              switch (result) {
                case -30:
                  data = (templateEdit.getString(R.string.sp_auto) + " " + templateEdit.getString(
                          R.string.sp_toggle));
                  break;
                case -20:
                  data = (templateEdit.getString(R.string.sp_auto) + " " + templateEdit.getString(
                          R.string.sp_on));
                  break;
                case -10:
                  data = (templateEdit.getString(R.string.sp_auto) + " " + templateEdit.getString(
                          R.string.sp_off));
                  break;
                default:
                  data = String.valueOf(result);
                  break;
              }
              break;
            case 31:
              data = templateEdit.parameterNames[Integer.parseInt(data)];
              break;
            case 32:
              data = templateEdit.parameterHints[Integer.parseInt(data)];
              break;
            case 33:
              // For example, "04Passhidden" shows "Pass ***"; the remainder after the counted
              // characters is never displayed.
              data = data.substring(2, Integer.parseInt(data.substring(0, 2)) + 2) + " ***";
              break;
            case 36:
              try {
                data = data.split("/#/", -1)[1];
              } catch (Exception e) {
                e.printStackTrace();
              }
              break;
            case 37:
              data = templateEdit.parameterTypes[Integer.parseInt(data)];
              break;
            case 40:
            case 38:
            case 39:
              data = templateEdit.getString(R.string.file);
              break;
            case 42:
            case 43:
              // Both length digits are read together. For example, "03abcdef" gives "abc def", and
              // "-9xyz" gives "ReTag BC xyz".
              int len = Integer.parseInt(data.substring(0, 2));
              if (len == -9) {
                data = "ReTag BC " + data.substring(2);
              } else {
                data = data.substring(2, len + 2) + " " + data.substring(len + 2);
              }
              break;
            case 44:
              int value = Integer.parseInt(data);
              String template_name = String.valueOf(value);
              try {
                // Template rows come from TemplateEdit's field named adapter rather than
                // dbAdapter. A missing template_name column is caught, and the number is kept.
                Cursor cursor = templateEdit.adapter.fetchTemplate((long) value);
                if (cursor != null && cursor.getCount() > 0) {
                  cursor.moveToFirst();
                  template_name = cursor.getString(
                          cursor.getColumnIndexOrThrow("template_name"));
                }
                cursor.close();
              } catch (IllegalArgumentException e) {
                e.printStackTrace();
              }
              data = template_name;
              break;
            case 49:
              data = templateEdit.parameterValues[Integer.parseInt(data)];
              break;
            case 50:
              // Code 50 delegates to TemplateEdit's resolveActivityTitle.
              data = templateEdit.resolveActivityTitle(data);
              break;
            case 51:
              // The hours and minutes are read before data is overwritten with the seconds slice,
              // so these lines must stay in this order.
              String hours = data.substring(1, 3);
              String minutes = data.substring(3, 5);
              data = data.substring(5, 7);
              data = hours + ":" + minutes + ":" + data;
              break;
            case 52:
              try {
                Uri uri = Uri.parse(data);
                // Content URIs are resolved to a provider display name. The cursor is closed in
                // finally, and any exception leaves data as the raw URI string.
                if (data.startsWith("content:")) {
                  Cursor cursor = templateEdit.getBaseContext().getContentResolver().query(uri,
                          null, null, null, null);
                  try {
                    if (cursor != null && cursor.moveToFirst()) {
                      cursor.moveToFirst();
                      data = cursor.getString(
                              cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                  } finally {
                    cursor.close();
                  }
                } else {
                  // Non-content URIs show only the last path segment.
                  data = uri.getLastPathSegment();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              break;
            case 53:
              String firstPulse = "";
              String secondPulse = "";
              String thirdPulse = "";
              String fourthPulse = "";

              // Pulse digits 2, 1 and 0 map to the long, short and none labels. Other characters
              // leave an empty piece between the separating spaces.
              if (data.substring(0, 1).equals("2")) {
                firstPulse = templateEdit.getString(R.string.vibe_long);
              } else if (data.substring(0, 1).equals("1")) {
                firstPulse = templateEdit.getString(R.string.vibe_short);
              } else if (data.substring(0, 1).equals("0")) {
                firstPulse = templateEdit.getString(R.string.vibe_none);
              }

              if (data.substring(1, 2).equals("2")) {
                secondPulse = templateEdit.getString(R.string.vibe_long);
              } else if (data.substring(1, 2).equals("1")) {
                secondPulse = templateEdit.getString(R.string.vibe_short);
              } else if (data.substring(1, 2).equals("0")) {
                secondPulse = templateEdit.getString(R.string.vibe_none);
              }
              if (data.substring(2, 3).equals("2")) {
                thirdPulse = templateEdit.getString(R.string.vibe_long);
              } else if (data.substring(2, 3).equals("1")) {
                thirdPulse = templateEdit.getString(R.string.vibe_short);
              } else if (data.substring(2, 3).equals("0")) {
                thirdPulse = templateEdit.getString(R.string.vibe_none);
              }
              if (data.substring(3, 4).equals("2")) {
                fourthPulse = templateEdit.getString(R.string.vibe_long);
              } else if (data.substring(3, 4).equals("1")) {
                fourthPulse = templateEdit.getString(R.string.vibe_short);
              } else if (data.substring(3, 4).equals("0")) {
                fourthPulse = templateEdit.getString(R.string.vibe_none);
              }
              data = (firstPulse + " " + secondPulse + " "
                      + thirdPulse + " " + fourthPulse);
              break;
            case 54:
              data = data.substring(1);
              break;
            case 55:
              // For example, "x0005helloworld" reads 5 from characters 1 to 4 and shows "hello".
              data = data.substring(5, Integer.parseInt(data.substring(1, 5)) + 5);
              break;
            case 61:
              data = templateEdit.spinnerValues[Integer.parseInt(data)];
              break;
            default:
              // Codes found in menuIds use the value as an index into activityDescriptions.
              // Unlisted codes show the value as is.
              for (int k = 0; k < templateEdit.menuIds.length; k++) {
                if (templateEdit.menuIds[k] == code) {
                  data = templateEdit.activityDescriptions[Integer.parseInt(data)];
                  break;
                }
              }
              break;
          }
        } catch (NumberFormatException e) {
          // A failed number parse anywhere above stops that case, and data keeps its current
          // value.
          e.printStackTrace();
        }
        break;
    }
    // Single point where the formatted text reaches the view.
    view.setText(data);
  }

  /**
   * Formats TagEdit rows. Titles index techNames, and parameter cells use the shared code rules
   * with TagEdit's arrays, PackageManager and dbAdapter.
   */
  private void formatTagField(TextView view, String data) {
    TagEdit tagEdit = (TagEdit) host;
    String[] subparams;
    switch (view.getId()) {
      case R.id.activity_title:
        try {
          // For example, "0" shows techNames[0]. Non-numeric title text is displayed as given.
          data = tagEdit.techNames[Integer.parseInt(data)];
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        break;
      case R.id.item_parameter:
        // subtitle format is "<code>#<value>"
        subparams = data.split("#", -1);
        // The value after the first '#' is what every case below rewrites. Text after later '#'
        // signs stays part of it.
        data = data.substring(subparams[0].length() + 1);
        try {
          int code = Integer.parseInt(subparams[0]);
          switch (code) {
            case 7:
              // Code 7 maps to statusNames, and code 12 below maps to modeNames, in this screen.
              data = tagEdit.statusNames[Integer.parseInt(data)];
              break;
            case 9:
            case 45:
              try {
                ApplicationInfo appInfo = tagEdit.packageManager.getApplicationInfo(data,
                        PackageManager.GET_META_DATA);
                // An unknown package name is caught, and the raw name stays visible.
                data = (String) tagEdit.packageManager.getApplicationLabel(appInfo);
              } catch (
                      PackageManager.NameNotFoundException e) {
                e.printStackTrace();
              }
              break;
            case 12:
              data = tagEdit.modeNames[Integer.parseInt(data)];
              break;
            case 25:
              int result = Integer.parseInt(data);
              switch (result) {
                case -30:
                  data = (tagEdit.getString(R.string.sp_auto) + " " + tagEdit.getString(
                          R.string.sp_toggle));
                  break;
                case -20:
                  data = (tagEdit.getString(R.string.sp_auto) + " " + tagEdit.getString(
                          R.string.sp_on));
                  break;
                case -10:
                  data = (tagEdit.getString(R.string.sp_auto) + " " + tagEdit.getString(
                          R.string.sp_off));
                  break;
                default:
                  data = String.valueOf(result);
                  break;
              }
              break;
            case 31:
              data = tagEdit.groupNames[Integer.parseInt(data)];
              break;
            case 32:
              data = tagEdit.parameterNames[Integer.parseInt(data)];
              break;
            case 33:
              // Two leading digits give the visible length, and everything after those characters
              // is replaced by " ***".
              data = data.substring(2, Integer.parseInt(data.substring(0, 2)) + 2) + " ***";
              break;
            case 36:
              try {
                data = data.split("/#/", -1)[1];
              } catch (Exception e) {
                e.printStackTrace();
              }
              break;
            case 37:
              data = tagEdit.typeNames[Integer.parseInt(data)];
              break;
            case 40:
            case 38:
            case 39:
              data = tagEdit.getString(R.string.file);
              break;
            case 42:
            case 43:
              // For example, "02abcd" shows "ab cd". The special "-9" prefix shows "ReTag BC "
              // plus the rest.
              int len = Integer.parseInt(data.substring(0, 2));
              if (len == -9) {
                data = "ReTag BC " + data.substring(2);
              } else {
                data = data.substring(2, len + 2) + " " + data.substring(len + 2);
              }
              break;
            case 44:
              int value = Integer.parseInt(data);
              String template_name = String.valueOf(value);
              try {
                // The template id is resolved through TagEdit's dbAdapter. When no row is found,
                // the id stays as the text.
                Cursor cursor = tagEdit.dbAdapter.fetchTemplate((long) value);
                if (cursor != null && cursor.getCount() > 0) {
                  cursor.moveToFirst();
                  template_name = cursor.getString(
                          cursor.getColumnIndexOrThrow("template_name"));
                }
                cursor.close();
              } catch (IllegalArgumentException e) {
                e.printStackTrace();
              }
              data = template_name;
              break;
            case 49:
              data = tagEdit.colorNames[Integer.parseInt(data)];
              break;
            case 50:
              // Code 50 is formatted by TagEdit's formatTagLabel.
              data = tagEdit.formatTagLabel(data);
              break;
            case 51:
              // For example, "+235959" is built into "23:59:59", with character 0 skipped.
              String hours = data.substring(1, 3);
              String minutes = data.substring(3, 5);
              data = data.substring(5, 7);
              data = hours + ":" + minutes + ":" + data;
              break;
            case 52:
              try {
                Uri uri = Uri.parse(data);
                // For content URIs the provider's DISPLAY_NAME is shown. For other URIs, the last
                // path segment is shown.
                if (data.startsWith("content:")) {
                  Cursor cursor = tagEdit.getBaseContext().getContentResolver().query(uri, null,
                          null, null, null);
                  try {
                    if (cursor != null && cursor.moveToFirst()) {
                      cursor.moveToFirst();
                      data = cursor.getString(
                              cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                  } finally {
                    cursor.close();
                  }
                } else {
                  data = uri.getLastPathSegment();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              break;
            case 53:
              String firstPulse = "";
              String secondPulse = "";
              String thirdPulse = "";
              String fourthPulse = "";

              // Each of the four leading characters chooses the long, short or none label. For
              // example, "1200" gives the short, long, none and none labels.
              if (data.substring(0, 1).equals("2")) {
                firstPulse = tagEdit.getString(R.string.vibe_long);
              } else if (data.substring(0, 1).equals("1")) {
                firstPulse = tagEdit.getString(R.string.vibe_short);
              } else if (data.substring(0, 1).equals("0")) {
                firstPulse = tagEdit.getString(R.string.vibe_none);
              }

              if (data.substring(1, 2).equals("2")) {
                secondPulse = tagEdit.getString(R.string.vibe_long);
              } else if (data.substring(1, 2).equals("1")) {
                secondPulse = tagEdit.getString(R.string.vibe_short);
              } else if (data.substring(1, 2).equals("0")) {
                secondPulse = tagEdit.getString(R.string.vibe_none);
              }
              if (data.substring(2, 3).equals("2")) {
                thirdPulse = tagEdit.getString(R.string.vibe_long);
              } else if (data.substring(2, 3).equals("1")) {
                thirdPulse = tagEdit.getString(R.string.vibe_short);
              } else if (data.substring(2, 3).equals("0")) {
                thirdPulse = tagEdit.getString(R.string.vibe_none);
              }
              if (data.substring(3, 4).equals("2")) {
                fourthPulse = tagEdit.getString(R.string.vibe_long);
              } else if (data.substring(3, 4).equals("1")) {
                fourthPulse = tagEdit.getString(R.string.vibe_short);
              } else if (data.substring(3, 4).equals("0")) {
                fourthPulse = tagEdit.getString(R.string.vibe_none);
              }
              data = (firstPulse + " " + secondPulse + " "
                      + thirdPulse + " " + fourthPulse
              );
              break;
            case 54:
              data = data.substring(1);
              break;
            case 55:
              // The same four-digit length format as the other screens. The characters after the
              // counted text are not shown.
              data = data.substring(5, Integer.parseInt(data.substring(1, 5)) + 5);
              break;
            case 61:
              data = tagEdit.unitNames[Integer.parseInt(data)];
              break;
            default:
              // Codes found in menuIds take their value as an index into triggerNames. Codes not
              // found there keep the raw value.
              for (int k = 0; k < tagEdit.menuIds.length; k++) {
                if (tagEdit.menuIds[k] == code) {
                  data = tagEdit.triggerNames[Integer.parseInt(data)];
                  break;
                }
              }
              break;
          }
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        break;
    }
    // Text reaches the view here, whether rewritten or unchanged.
    view.setText(data);
  }
}
