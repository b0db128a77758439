/*
 * A SpannableStringBuilder whose appendSpan adds text and applies the given spans to exactly the
 * new text, using exclusive-exclusive flags.
 */
package com.elrerex.app.ibu.support;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class StyledStringBuilder extends SpannableStringBuilder {

  private int spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

  public StyledStringBuilder() {
    super("");
  }

  public StyledStringBuilder(CharSequence text) {
    super(text);
  }

  public StyledStringBuilder appendSpan(CharSequence text, Object... spans) {
    append(text);
    for (Object span : spans) {
      // The start is the length after appending minus the added text. For example, "ab" plus "cd"
      // gives a span from 2 to 4.
      applySpan(span, length() - text.length(), length());
    }
    return this;
  }

  @Override public StyledStringBuilder append(CharSequence text) {
    super.append(text);
    return this;
  }

  private void applySpan(Object span, int start, int end) {
    setSpan(span, start, end, spanFlags);
  }
}
