package com.selverix.framework.compliance;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

//================================================================================
//  Builds unsigned licences for the tests: the signature bytes stay zeros, so the
//  loader refuses every one with CS1 and still reads and reports the rest.
//--------------------------------------------------------------------------------
class UnsignedLicense {
    static public final long MILLIS_PER_DAY = (1000 * 60 * 60 * 24);

    // A production licence for any host and user that ends in a year and holds no product.
    static Object[] production() {
        Object[] license = new Object[16];
        license[2] = Long.valueOf(System.currentTimeMillis() + 365 * MILLIS_PER_DAY);
        license[3] = Character.valueOf('P');
        license[4] = "Test Customer";
        license[5] = "CFG-1";
        license[6] = "LIC-1";
        license[8] = new Object[0];
        license[9] = new Object[] {host("*", -1, 0, 0)};
        license[10] = new Object[] {null, new byte[20]};
        license[11] = new byte[20];
        license[12] = new Object[0];
        license[13] = new Object[0];
        license[14] = "";
        license[15] = Boolean.FALSE;
        return license;
    }

    // A product entry for version 1 of any minor, alpha, beta and GA allowed unless ga is false,
    // on any host, with the processor limits given (each -1 where none are given).
    static Object[] product(int id, int major, boolean ga, Object[] limits, String... features) {
        if (limits == null) {
            limits = new Object[] {-1, -1, -1, -1, -1};
        }

        return new Object[] {null, id, major, -1, true, true, ga, features, new Object[0], limits, new Object[0]};
    }

    // A host entry for every user, exempt from the processor check.
    static Object[] host(String name, int processors, int maxInstances, int firstPort) {
        return new Object[] {null, name, "*", processors, maxInstances, firstPort, true};
    }

    // The coded data that loadLicenseString takes: the loader's decoding run backwards.
    static String data(Object[] license) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(LicenseLoader.headerBytes);
        out.write(0);
        write(out, license);
        out.write(LicenseLoader.trailerBytes);

        while (bytes.size() % 3 != 0) {
            out.write(0x07);
        }

        // The running offset chain: each byte adds the coded byte before it and its index; the
        // byte after the header is kept as it is and seeds the chain.
        byte[] coded = bytes.toByteArray();
        int seed = LicenseLoader.headerBytes.length;
        int prev = coded[seed] & 0xFF;

        for (int j = 0; j < coded.length; j++) {
            if (j != seed) {
                coded[j] = (byte)(coded[j] + prev + j);
                prev = coded[j] & 0xFF;
            }
        }

        StringBuffer data = new StringBuffer(LicenseConstants.PUBLIC_MIN_CODE);

        for (int i = 0; i < coded.length; i += 3) {
            int b0 = coded[i] & 0xFF;
            int b1 = coded[i + 1] & 0xFF;
            int b2 = coded[i + 2] & 0xFF;
            data.append(LicenseConstants.PUBLIC_ALPHABET_PRIMARY.charAt(b0 >> 2));
            data.append(LicenseConstants.PUBLIC_ALPHABET_SECONDARY.charAt(((b0 & 0x3) << 4) + (b1 >> 4)));
            data.append(LicenseConstants.PUBLIC_ALPHABET_TERTIARY.charAt(((b1 & 0xF) << 2) + (b2 >> 6)));
            data.append(LicenseConstants.PUBLIC_ALPHABET_QUATERNARY.charAt(b2 & 0x3F));
        }

        return data.append(LicenseConstants.PUBLIC_MAX_CODE).toString();
    }

    // A licence file's text: a line for the reader, then the data on lines that start with '*'.
    static String text(Object[] license) throws IOException {
        String data = data(license);
        StringBuffer text = new StringBuffer("Licence for the tests\n");

        for (int i = 0; i < data.length(); i += 60) {
            text.append('*').append(data, i, Math.min(data.length(), i + 60)).append('\n');
        }

        return text.toString();
    }

    static String file(Object[] license) throws IOException {
        File file = File.createTempFile("license", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), text(license).getBytes("US-ASCII"));
        return file.getPath();
    }

    // One value as LicenseLoader.readValue reads it: a type byte, then the value.
    private static void write(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.write(1);
        } else if (value instanceof Integer) {
            out.write(2);
            out.writeInt(((Integer)value).intValue());
        } else if (value instanceof Long) {
            out.write(3);
            out.writeLong(((Long)value).longValue());
        } else if (value instanceof Character) {
            out.write(4);
            out.write(((Character)value).charValue());
        } else if (value instanceof byte[]) {
            out.write(5);
            out.writeShort(((byte[])value).length);
            out.write((byte[])value);
        } else if (value instanceof String) {
            out.write(6);
            out.writeShort(((String)value).length());
            out.writeBytes((String)value);
        } else if (value instanceof Object[]) {
            Object[] values = (Object[])value;
            out.write(8);
            out.writeShort(values.length);

            for (int i = 0; i < values.length; i++) {
                write(out, values[i]);
            }
        } else {
            out.write(9);
            out.write(((Boolean)value).booleanValue() ? 1 : 0);
        }
    }
}
