package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.graphics.PointF;
import android.view.View;

import lib.log.Logger;

/**
 * Helpers for point geometry in view coordinates; none of them checks for null points.
 */
public class PointUtils
{

    /**
     * compute the minimum distance between the paired inner lip points
     *
     * @param list face landmarks
     * @return min distance
     */
    public static int getMinimumDistance(PointF[] list) {
        // Stays -1 only if no pair is checked; with the three fixed pairs the result is always 0
        // or more.
        int minimumDistance = -1;

        // Index 67 is read, so the list must hold at least 68 points.
        int[][] pairs = new int[][]{
                new int[]{61, 67},
                new int[]{62, 66},
                new int[]{63, 65},
        };

        for (int[] pair : pairs) {
            double distance = PointUtils.getDistance(list[pair[0]], list[pair[1]]);
            Logger.debug("getDistanceBetweenPoints: %s", distance);
            if (minimumDistance == -1 || distance < minimumDistance) {
                // Truncated, not rounded: a distance of 3.9 is stored as 3.
                minimumDistance = (int) distance;
            }
        }

        Logger.debug("minimumDistance: %s", minimumDistance);
        return minimumDistance;
    }

    public static float getMidX(PointF point1, PointF point2) {
        // Float division keeps the half: x values 3 and 4 give 3.5.
        return ((point1.x + point2.x) / (float) 2);
    }

    public static float getMidY(PointF point1, PointF point2) {
        return ((point1.y + point2.y) / (float) 2);
    }

    /**
     * use java.lang.Math to compute the distance between two points
     * @param point1 point 1
     * @param point2 point 2
     * @return distance
     */
    public static double getDistance(PointF point1, PointF point2) {
        // Euclidean distance: (0,0) to (3,4) gives 5.
        return Math.sqrt(Math.pow((point1.x - point2.x), 2) + Math.pow((point1.y - point2.y), 2));
    }

    /**
     * @return true if distance between the two points is BOTH on x-axis and y-axis limited by distanceMax
     */
    public static boolean isWithinDistance(PointF point1, PointF point2, int distanceMax) {
        // A square box, not a circle: dx = dy = 5 with a max of 5 passes, though the straight
        // distance is about 7.07. Both bounds are inclusive.
        return
                Math.abs(point1.x - point2.x) <= distanceMax
                        && Math.abs(point1.y - point2.y) <= distanceMax
                ;
    }

    /**
     * @return true if point1 is inside the rectangle of given view.
     */
    public static boolean isInsideView(PointF point1, View view) {
        // Coordinates are relative to the view's own origin, and the edges count as inside. Before
        // layout the size is 0, so only (0,0) passes.
        return !(
                point1.x < 0
                        || point1.y < 0
                        || point1.x > view.getWidth()
                        || point1.y > view.getHeight()
        );
    }
}
