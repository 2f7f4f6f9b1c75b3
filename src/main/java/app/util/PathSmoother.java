/*
 * Builds an android Path that runs through a list of points. It joins them with cubic Bézier
 * curves whose control points follow the direction from each point's predecessor to its successor.
 * Fewer than two points give an empty path, and exactly two points give a straight line. Each
 * segment's first control point reuses the tangent computed in the previous iteration, which keeps
 * neighbouring curves joined smoothly.
 */
package app.util;

import android.graphics.Path;
import android.graphics.Point;

import java.util.List;

public class PathSmoother {

    public static Path smoothPath(List<Point> points) {
        Path path = new Path();

        if(points.size() < 2) {
            return path;
        }

        Point firstPoint = points.get(0);
        path.moveTo(firstPoint.x, firstPoint.y);

        if(points.size() == 2) {
            Point lastPoint = points.get(1);
            path.lineTo(lastPoint.x, lastPoint.y);
            return path;
        }

        path.moveTo(points.get(0).x, points.get(0).y);

        // Scales the unit tangent, so each control point sits 0.42 times the segment length away
        // from its end point.
        float tension = 0.42f;
        float dx2, dy2;
        float dxa = 0.f;
        float dya = 0.f;
        for (int i = 1; i < points.size(); i++) {
            Point current = points.get(i);
            Point prev = points.get(i - 1);

            float dx = current.x - prev.x;
            float dy = current.y - prev.y;

            float distance = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));

            // control point 1
            float cp1x = prev.x + dxa * distance;
            // In the first segment dxa and dya are still zero, so the first control point
            // coincides with the start point. The clamp keeps its x at or before the segment's x
            // midpoint.
            float cp1y = prev.y + dya * distance;
            cp1x = Math.min(cp1x, (prev.x + current.x) / 2.f);

            // For the last point there is no successor, so the tangent is taken from prev to
            // current.
            Point next = i + 1 < points.size() ? points.get(i + 1) : current;

            // vector prev -> next
            dx2 = next.x - prev.x;
            dy2 = next.y - prev.y;

            float distance2 = (float) Math.sqrt(Math.pow(dx2, 2) + Math.pow(dy2, 2));

            // unit vector / normalize
            dxa = distance2 > 0.f ? tension * (dx2 / distance2) : 0.f;
            // A zero-length prev-to-next vector gives a zero tangent instead of dividing by zero.
            dya = distance2 > 0.f ? tension * (dy2 / distance2) : 0.f;

            // Example: prev (0,0), current (10,0), next (20,0) give distance 10, distance2 20 and
            // dxa 0.42, so cp2x = 10 - 4.2 = 5.8. That is at least the midpoint 5, so it stays
            // 5.8. The same dxa becomes the next segment's cp1 direction.
            float cp2x = current.x - dxa * distance;
            float cp2y = current.y - dya * distance;
            cp2x = Math.max(cp2x, (prev.x + current.x) / 2.f);
            path.cubicTo(cp1x, cp1y, cp2x, cp2y, current.x, current.y);
        }

        return path;
    }
}
