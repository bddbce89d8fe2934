package executor;

/**
 * Base of the app's task executors (ArchTaskExecutor, DefaultTaskExecutor).
 */
public abstract class TaskExecutorBase {
}
