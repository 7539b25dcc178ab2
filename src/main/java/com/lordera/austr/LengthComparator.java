/*
 * Orders strings by length, shorter first, and breaks ties with natural string order; null sorts
 * before any string, and two nulls compare equal. For example "ab" comes before "abc", and "ab"
 * comes before "ac".
 */
package com.lordera.austr;

import java.util.Comparator;

public class LengthComparator implements Comparator<String> {

    @Override
    public int compare(String x, String y) {

        int result = -1;

        if( x == null) {
            if (y == null)
                result = 0;
        }
        else
        {
            if ( y == null )
            {
                result = 1;
            }
            else {
                int lenx = x.length();
                int leny = y.length();

                if( lenx == leny )
                    result = x.compareTo(y);
                else if( lenx >= leny )
                    result = 1;
            }
        }

        return (result);
    }
}
