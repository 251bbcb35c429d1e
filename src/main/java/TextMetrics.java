public final class TextMetrics {
  public static final int textWidth(String text) {
    // Measured with Fonts.main; text drawn in another font can differ.
    return Fonts.main.stringWidth(text);
  }
}
