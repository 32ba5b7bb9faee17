/*
 * Holds two static int arrays of resource identifiers; code that indexes into them depends on the
 * order of their elements.
 */
package resources;

public final class ResourceIds {
   public static final int[] faceAttrs = new int[]{2130903431, 2130903432, 2130903433, 2130903434, 2130903435, 2130903436, 2130903437};

   public static final int[] styleableIds = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903429, 2130903438, 2130903439, 2130903440, 2130903982};
}
