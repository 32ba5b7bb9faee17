/** Stand-in for ML Kit's ModelResource, the base of a loaded detector. */
package mlkit.common;

public class ModelResource {
}
