/*
 * Parses and rebuilds a compact string form of a node reference: an oid, optionally followed by a
 * JSON array of index values and then a numeric column id. deserializeFromString and
 * serializeToString are inverses for well-formed input. For example, the input 1.3.6["a","b"]5
 * gives oid 1.3.6, index values [a, b] and column 5. A column id of -1 and null index values both
 * mean the part is absent. Instances are immutable, and equals and hashCode compare all three
 * fields.
 */
package com.telteno.fspmc.ui.advanced.policy;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.FCollections;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

final class NodeReference {

  /**
   * Gson needs this reflective type to decode the bracketed part into a List of String rather than
   * a raw list.
   */
  static final Type LIST_OF_STRINGS_TYPE = new TypeToken<List<String>>() {
  }.getType();

  private final String oid;
  private final List<String> indexValues;
  private final long columnId;

  /**
   * Returns null for null or empty input, malformed JSON, or a non-numeric suffix. Text without
   * '[' becomes an oid with no index values and column -1.
   */
  public static NodeReference deserializeFromString(final String value) {

    if (!StringUtils.isNullOrEmpty(value)) {

      final String oid;
      List<String> indexValues = null;
      long columnId = -1;

      int indexValuesStart = value.indexOf('[');

      if (indexValuesStart != -1) {

        oid = value.substring(0, indexValuesStart);

        // The last ']' is used, so brackets inside quoted index values do not end the array early.
        // If there is no ']', everything after '[' is handed to Gson.
        int indexValuesEnd = value.lastIndexOf(']');

        if (indexValuesEnd == -1) {
          indexValuesEnd = value.length();
        } else {
          // Makes the end exclusive, so the substring includes the closing bracket.
          indexValuesEnd++;
        }

        try {

          indexValues = new Gson().fromJson(value.substring(indexValuesStart, indexValuesEnd), LIST_OF_STRINGS_TYPE);

          // Only text after the closing bracket is a column id. With ["a"] and nothing after it,
          // the column stays -1.
          if (indexValuesEnd < value.length()) {
            try {
              columnId = LongUtils.parseLong(value, indexValuesEnd, value.length());
            } catch (final FNumberFormatException e) {
              return null;
            }
          }

        } catch (final JsonParseException e) {
          return null;
        }
      } else {

        oid = value;
      }

      return new NodeReference(oid, indexValues, columnId);

    } else {
      return null;
    }
  }

  NodeReference(final String oid, final List<String> indexValues, final long columnId) {

    AssertUtils.checkParamIsNotNull(oid);

    this.oid = oid;
    // Keeps null distinct from an empty list, because serialization writes no brackets for null
    // but writes [] for an empty list.
    this.indexValues = indexValues == null ? null : FCollections.unmodifiableListCopy(indexValues);
    this.columnId = columnId;
  }

  String getOid() {
    return oid;
  }

  List<String> getIndexValues() {
    return indexValues;
  }

  long getColumnId() {
    return columnId;
  }

  @Override
  public boolean equals(final Object o) {

    if (this == o) {
      return true;
    }
    if (o instanceof NodeReference) {
      final NodeReference that = (NodeReference) o;
      return oid.equals(that.oid) && ObjectUtils.equal(indexValues, that.indexValues) && columnId == that.columnId;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {

    int result = oid.hashCode();
    result = 31 * result + (indexValues != null ? indexValues.hashCode() : 0);
    // Folds the high and low 32 bits of the long together, so both halves affect the hash. This
    // matches the equals fields.
    result = 31 * result + (int) (columnId ^ (columnId >>> 32));
    return result;
  }

  @Override
  public String toString() {
    return "NodeReference [oid='" + oid + '\'' + ", indexValues=" + indexValues + ", columnId=" + columnId + ']';
  }

  String serializeToString() {

    final StringBuilder builder = new StringBuilder(oid);

    if (indexValues != null) {
      builder.append(new Gson().toJson(indexValues));
    }

    // -1 marks no column, so it is never written. This lets deserializeFromString leave the column
    // at -1 again.
    if (columnId != -1) {
      builder.append(columnId);
    }

    return builder.toString();
  }
}
