/** Stand-in for ML Kit's ExecutorSelector; used as a type only. */
package mlkit.common;

public class ExecutorProvider {
}
