package com.selverix.d2e.io;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

//================================================================================
//  Streams over data kept outside files.
//--------------------------------------------------------------------------------
public class IoUtility {
    static public final String NO_CRLF_OPTION = "{nocrlf}";
    static public final String DSN_PREFIX = "DSN:";

    // Opens "DSN:<jdbc url> <select statement>": the stream gives the first column of the
    // query's rows in order, one record a row, converted with the named character set ("" for
    // the platform's default). Each record is followed by CR LF unless the options hold
    // {nocrlf}. Null and empty rows are passed over. The rows are read at once so that the
    // connection is closed before the stream is handed on.
    public InputStream createInputStream(String options, String name, String encoding) throws Exception {
        String dsn = name.substring(DSN_PREFIX.length());
        int split = dsn.indexOf(' ');

        if (split < 0) {
            throw new IOException("A DSN name needs a JDBC URL and a select statement: " + name);
        }

        String ending = (options.indexOf(NO_CRLF_OPTION) >= 0) ? "" : "\r\n";
        List records = new ArrayList();
        Connection connection = DriverManager.getConnection(dsn.substring(0, split));

        try {
            Statement statement = connection.createStatement();
            ResultSet rows = statement.executeQuery(dsn.substring(split + 1));

            while (rows.next()) {
                String value = rows.getString(1);

                if ((value == null) || (value.length() == 0)) {
                    continue;
                }

                value = value + ending;
                records.add((encoding.length() == 0) ? value.getBytes() : value.getBytes(encoding));
            }
        } finally {
            connection.close();
        }

        return new RecordInputStream(records);
    }

    // A stream over records in which one read never returns bytes of two records.
    private static class RecordInputStream extends InputStream {
        private final List records;
        private int recordIndex = 0;
        private int position = 0;

        RecordInputStream(List records) {
            this.records = records;
        }

        public int read() {
            byte[] one = new byte[1];

            return (read(one, 0, 1) < 0) ? -1 : (one[0] & 0xFF);
        }

        public int read(byte[] buffer, int offset, int length) {
            if (recordIndex >= records.size()) {
                return -1;
            }

            if (length == 0) {
                return 0;
            }

            byte[] record = (byte[])records.get(recordIndex);
            int count = Math.min(length, record.length - position);
            System.arraycopy(record, position, buffer, offset, count);
            position += count;

            if (position >= record.length) {
                recordIndex++;
                position = 0;
            }

            return count;
        }
    }
}
