/*
 * Sorts two nulls and words of one to three letters with LengthComparator: nulls first, shorter
 * before longer, equal lengths alphabetical.
 */
package com.lordera.austr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LengthComparatorTest {

    @Test
    public void ordersByLengthThenLexicallyWithNullFirst() {
        List<String> words = new ArrayList<>(Arrays.asList("abc", "b", null, "ab", "a", null));
        Collections.sort(words, new LengthComparator());
        assertEquals(Arrays.asList(null, null, "a", "b", "ab", "abc"), words);
    }
}
