/*
 * Writes long or object values keyed by an nj field, returning FieldWriter.
 */
package unnamed;

import java.io.IOException;

public interface FieldWriter {
  FieldWriter writeLongField(nj field, long i) throws IOException;

  FieldWriter writeObjectField(nj field, Object value) throws IOException;
}
