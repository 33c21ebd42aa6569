/*
 * Rewrites aapt's compiled resources in place so that ids of package 0x7f with type 0x01 become
 * type 0x04 and the reverse, leaving other packages and types alone. main first runs swapApk,
 * which reads each zip entry into memory and passes resources.arsc to table and binary XML to xml.
 * It then writes every entry, changed or not, into a new archive that replaces the apk. table
 * descends through tablePackage to typeChunk, and both it and xml reach swap through value for
 * each Res_value. Last, every .java file under the second argument goes through swapJava, which
 * does the same swap on hex literals.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build step (tools/resources.sh): aapt 1 must give the app's attrs resource type 0x01, while the
 * committed R classes hold them as 0x7f04xxxx. This swaps type ids 0x01 and 0x04 of package 0x7f in
 * aapt's output: in resources.arsc (type chunks, the type-name pool, references, bag keys and
 * parents), in every compiled XML of the apk (resource maps and references) and in the generated
 * R.java files. Usage: java tools/SwapAttrType.java resources.ap_ generated-sources-folder
 */
public class SwapAttrType {
    private static final int A = 0x01;
    private static final int B = 0x04;

    public static void main(String[] args) throws IOException {
        swapApk(Paths.get(args[0]));
        try (Stream<Path> files = Files.walk(Paths.get(args[1]))) {
            // The stream is turned into an Iterable through its iterator so the loop body can let
            // swapJava's IOException propagate, which a forEach lambda could not.
            for (Path r : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                swapJava(r);
            }
        }
    }

    private static int swapType(int t) {
        return t == A ? B : t == B ? A : t;
    }

    private static int swap(int id) {
        // Ids of other packages, such as framework ids 0x01xxxxxx, pass through. Only bits 16 to
        // 23 change: 0x7f010005 becomes 0x7f040005, 0x7f040005 becomes 0x7f010005, and 0x7f020003
        // stays.
        if ((id >>> 24) != 0x7f) return id;
        return (id & 0xff00ffff) | (swapType((id >> 16) & 0xff) << 16);
    }

    /** A Res_value at p: size(2) res0(1) dataType(1) data(4); references and attribute references are swapped. */
    private static void value(ByteBuffer b, int p) {
        int dataType = b.get(p + 3) & 0xff;
        // Types 0x01 and 0x02 are a reference and an attribute reference, and 0x07 and 0x08 are
        // their dynamic forms; all other types hold plain data and are left as they are.
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) {
            b.putInt(p + 4, swap(b.getInt(p + 4)));
        }
    }

    private static int u16(ByteBuffer b, int p) {
        return b.getShort(p) & 0xffff;
    }

    private static void table(ByteBuffer b) {
        // Chunks start after the table header, whose size comes from its own header field, and
        // each chunk's total size at offset 4 steps to the next. Only a package chunk (0x0200)
        // with id 0x7f is changed.
        for (int p = u16(b, 2); p < b.limit(); p += b.getInt(p + 4)) {
            if (u16(b, p) == 0x0200 && b.getInt(p + 8) == 0x7f) tablePackage(b, p);
        }
    }

    private static void tablePackage(ByteBuffer b, int p) {
        // ResTable_package: header(8) id(4) name(256) typeStrings(4) ...
        int pool = p + b.getInt(p + 268);
        // The pool's string offset array follows its header, and entry t - 1 points at the name of
        // type t. Exchanging entries 0 and 3 therefore exchanges the names of types 1 and 4
        // without moving any string data.
        int offsets = pool + u16(b, pool + 2);
        int first = b.getInt(offsets + 4 * (A - 1));
        b.putInt(offsets + 4 * (A - 1), b.getInt(offsets + 4 * (B - 1)));
        b.putInt(offsets + 4 * (B - 1), first);
        int end = p + b.getInt(p + 4);
        for (int q = p + u16(b, p + 2); q < end; q += b.getInt(q + 4)) {
            int type = u16(b, q);
            // Type-spec (0x0202) and type (0x0201) chunks both keep their type id at byte 8.
            if (type == 0x0202 || type == 0x0201) b.put(q + 8, (byte) swapType(b.get(q + 8) & 0xff));
            if (type == 0x0201) typeChunk(b, q);
        }
    }

    private static void typeChunk(ByteBuffer b, int q) {
        int entryCount = b.getInt(q + 12);
        int entries = q + b.getInt(q + 16);
        int offsets = q + u16(b, q + 2);
        for (int i = 0; i < entryCount; i++) {
            int offset = b.getInt(offsets + 4 * i);
            // An offset of -1 marks an id with no entry in this configuration.
            if (offset == -1) continue;
            int e = entries + offset;
            int size = u16(b, e);
            // Without the complex flag, the entry is one Res_value placed right after its header.
            if ((u16(b, e + 2) & 0x0001) == 0) {
                value(b, e + size);
                continue;
            }
            // ResTable_map_entry: parent(4) count(4), then count ResTable_map: name(4) value(8).
            b.putInt(e + 8, swap(b.getInt(e + 8)));
            int count = b.getInt(e + 12);
            int maps = e + size;
            // Each 12-byte map is copied out only after its key and value are swapped, so the sort
            // orders the final bytes.
            byte[][] sorted = new byte[count][12];
            for (int m = 0; m < count; m++) {
                int at = maps + 12 * m;
                b.putInt(at, swap(b.getInt(at)));
                value(b, at + 4);
                b.get(at, sorted[m]);
            }
            // Bag keys are binary searched, so they stay in ascending order.
            Arrays.sort(sorted, (x, y) -> Integer.compareUnsigned(
                    ByteBuffer.wrap(x).order(ByteOrder.LITTLE_ENDIAN).getInt(0),
                    ByteBuffer.wrap(y).order(ByteOrder.LITTLE_ENDIAN).getInt(0)));
            for (int m = 0; m < count; m++) b.put(maps + 12 * m, sorted[m]);
        }
    }

    private static void xml(ByteBuffer b) {
        for (int p = u16(b, 2); p < b.limit(); p += b.getInt(p + 4)) {
            int type = u16(b, p);
            int body = p + u16(b, p + 2);
            // A resource map chunk is a bare array of attribute ids, so every 4-byte word of its
            // body is swapped.
            if (type == 0x0180) {
                for (int q = body; q < p + b.getInt(p + 4); q += 4) b.putInt(q, swap(b.getInt(q)));
            } else if (type == 0x0102) {
                // ResXMLTree_attrExt: ns(4) name(4) attributeStart(2) attributeSize(2) attributeCount(2) ...
                int start = u16(b, body + 8), size = u16(b, body + 10), count = u16(b, body + 12);
                // The typed value sits 12 bytes into each attribute, after ns, name and rawValue.
                for (int i = 0; i < count; i++) value(b, body + start + size * i + 12);
            }
        }
    }

    private static void swapApk(Path apk) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The new archive is built in memory and only written over the apk at the end, because the
        // ZipFile is still reading from that path.
        try (ZipFile zip = new ZipFile(apk.toFile()); ZipOutputStream zos = new ZipOutputStream(out)) {
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                ZipEntry in = en.nextElement();
                byte[] data = zip.getInputStream(in).readAllBytes();
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (in.getName().equals("resources.arsc")) {
                    table(b);
                } else if (in.getName().endsWith(".xml") && data.length > 8 && u16(b, 0) == 0x0003) {
                    xml(b);
                }
                ZipEntry entry = new ZipEntry(in.getName());
                entry.setMethod(in.getMethod());
                // A stored entry must carry its size, compressed size and CRC before putNextEntry,
                // or ZipOutputStream rejects it. Deflated entries are compressed again and get
                // these values when written.
                if (in.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    entry.setSize(data.length);
                    entry.setCompressedSize(data.length);
                    entry.setCrc(crc.getValue());
                }
                zos.putNextEntry(entry);
                zos.write(data);
                zos.closeEntry();
            }
        }
        Files.write(apk, out.toByteArray());
    }

    private static void swapJava(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // Only lowercase hex literals of types 01 and 04 match, so 0x7f04002a becomes 0x7f01002a
        // while 0x7f02002a is kept.
        Matcher m = Pattern.compile("0x7f0([14])([0-9a-f]{4})").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, "0x7f0" + (m.group(1).equals("1") ? "4" : "1") + m.group(2));
        m.appendTail(sb);
        Files.write(file, sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
