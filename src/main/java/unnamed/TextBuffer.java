package unnamed;

/**
 * The game's mutable text. Loaded texts may hold placeholders {n}, which format replaces with the
 * n-th argument.
 */
public final class TextBuffer {
   private StringBuffer text;

   public TextBuffer() {
      this.text = new StringBuffer();
   }

   /**
    * The mode is not read anywhere; the buffer grows past the capacity when needed.
    */
   public TextBuffer(int capacity, int mode) {
      this.text = new StringBuffer(capacity);
   }

   public TextBuffer(String s) {
      this.text = new StringBuffer(s);
   }

   public TextBuffer(char[] src, int off, int len) {
      this.text = new StringBuffer(len);
      this.text.append(src, off, len);
   }

   public final TextBuffer copy() {
      return new TextBuffer(this.text.toString());
   }

   public final int length() {
      return this.text.length();
   }

   /**
    * Truncates, or pads with '\0' up to n.
    */
   public final void setLength(int n) {
      this.text.setLength(n);
   }

   public final char charAt(int i) {
      return this.text.charAt(i);
   }

   public final void setCharAt(int i, char c) {
      this.text.setCharAt(i, c);
   }

   public final TextBuffer append(String s) {
      this.text.append(s);
      return this;
   }

   public final TextBuffer append(TextBuffer t) {
      this.text.append(t.text.toString());
      return this;
   }

   public final TextBuffer appendNumber(int n) {
      this.text.append(n);
      return this;
   }

   public final TextBuffer substring(int start, int end) {
      return new TextBuffer(this.text.toString().substring(start, end));
   }

   public final int compareTo(TextBuffer other) {
      return this.text.toString().compareTo(other.text.toString());
   }

   /**
    * Replaces each {n} in place with args[n] and returns this buffer. For example "{0} - {1}"
    * with "A" and "B" gives "A - B".
    */
   public final TextBuffer format(TextBuffer[] args) {
      int open;
      int from = 0;
      while ((open = this.text.toString().indexOf('{', from)) >= 0) {
         int close = this.text.toString().indexOf('}', open);
         if (close < 0) {
            break;
         }

         String value = args[Integer.parseInt(this.text.toString().substring(open + 1, close))].toString();
         this.text.delete(open, close + 1);
         this.text.insert(open, value);
         // Inserted text is not scanned again.
         from = open + value.length();
      }

      return this;
   }

   public final String toString() {
      return this.text.toString();
   }
}
