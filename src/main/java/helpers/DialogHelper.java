package helpers;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Small dialog and text helpers shared by the screens. The builder helpers take a title and a
 * message as string ids and return the same builder, so callers chain their buttons; the message
 * helpers set the title and hand back an empty StringBuilder for the message text.
 */
public final class DialogHelper {

	/** Sets title, message and cancelable flag of the builder and returns it. */
	public static AlertDialog.Builder setup(AlertDialog.Builder builder, int titleId, int messageId, boolean cancelable) {
		return builder.setTitle(titleId).setMessage(messageId).setCancelable(cancelable);
	}

	public static AlertDialog.Builder prepare(AlertDialog.Builder builder, int titleId, int messageId, boolean cancelable) {
		return setup(builder, titleId, messageId, cancelable);
	}

	/** Like setup, with the message first. */
	public static AlertDialog.Builder configure(AlertDialog.Builder builder, int messageId, int titleId, boolean cancelable) {
		return setup(builder, titleId, messageId, cancelable);
	}

	public static AlertDialog.Builder prepareDialog(AlertDialog.Builder builder, int messageId, int titleId, boolean cancelable) {
		return setup(builder, titleId, messageId, cancelable);
	}

	public static AlertDialog.Builder buildDialog(AlertDialog.Builder builder, int titleId, int messageId, boolean cancelable) {
		return setup(builder, titleId, messageId, cancelable);
	}

	public static AlertDialog.Builder g(AlertDialog.Builder builder, int messageId, int titleId, boolean cancelable) {
		return setup(builder, titleId, messageId, cancelable);
	}

	/** Sets title and cancelable flag; the returned StringBuilder collects the message. */
	public static StringBuilder beginMessage(AlertDialog.Builder builder, int titleId, boolean cancelable) {
		builder.setTitle(titleId).setCancelable(cancelable);
		return new StringBuilder();
	}

	public static StringBuilder newMessage(AlertDialog.Builder builder, int titleId, boolean cancelable) {
		return beginMessage(builder, titleId, cancelable);
	}

	public static StringBuilder startMessage(AlertDialog.Builder builder, int titleId, boolean cancelable) {
		return beginMessage(builder, titleId, cancelable);
	}

	public static StringBuilder buildMessage(AlertDialog.Builder builder, int titleId, boolean cancelable) {
		return beginMessage(builder, titleId, cancelable);
	}

	/** Appends the string resource, then the separator, e.g. "Error" and ": " give "Error: ". */
	public static StringBuilder appendString(Context context, int stringId, StringBuilder text, String separator) {
		return text.append(context.getString(stringId)).append(separator);
	}

	public static StringBuilder appendText(Context context, int stringId, StringBuilder text, String separator) {
		return appendString(context, stringId, text, separator);
	}

	/** Joins the parts in order. */
	public static String concat(String... parts) {
		StringBuilder joined = new StringBuilder();
		for (String part : parts) {
			joined.append(part);
		}
		return joined.toString();
	}

	public static String i(String first, String second) {
		return first + second;
	}
}
