/*
 * Reads /strings.txt on the first call, decodes it as UTF-8 and splits it into lines. Later calls
 * serve line index from memory, or an empty string past the end.
 */
package com.nokia.mid.appl.backgammon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/** The texts of the program: line n of /strings.txt is string n. */
public class Strings {
    private static Vector table;

    public static synchronized String get(int index) {
        if( table == null ) {
            table = new Vector();
            try {
                InputStream in = Strings.class.getResourceAsStream("/strings.txt");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int b;
                while( (b = in.read()) != -1 ) {
                    out.write(b);
                }
                in.close();
                String text = new String(out.toByteArray(), "UTF-8");
                int start = 0;
                int end;
                // Only text ended by '\n' becomes a line, so a last line without one is not added.
                while( (end = text.indexOf('\n', start)) != -1 ) {
                    table.addElement(text.substring(start, end));
                    start = end + 1;
                }
            } catch(IOException e) {
            }
        }
        return index < table.size() ? (String)table.elementAt(index) : "";
    }
}
