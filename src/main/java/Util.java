import java.util.Random;

public final class Util {
    private static final Random RANDOM = new Random();

    // 0..n-1
    public static final int random(int n) {
        // n must be positive, or Random.nextInt throws.
        return RANDOM.nextInt(n);
    }

    // rect = {x, y, w, h}
    public static final boolean isInside(int x, int y, short[] rect) {
        // The right and bottom edges are excluded: {0, 0, 10, 10} holds x 0..9.
        return x >= rect[0] && y >= rect[1] && x < rect[0] + rect[2] && y < rect[1] + rect[3];
    }
}
