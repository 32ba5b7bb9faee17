/** Stand-in for the contour path type of MlKitClock.onFaceMoved; used as a type only. */
package geometry;

public final class OutlinePath {
}
