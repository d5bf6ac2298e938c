// Stand-in for the marketplace backend: parser for the multipart/form-data bodies the app's Retrofit calls send.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Text parts go to fields, parts with a filename to files. */
final class Multipart {
    static final class Part {
        final String name, filename;
        final byte[] data;

        Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");

    final Map<String, String> fields = new LinkedHashMap<>();
    final List<Part> files = new ArrayList<>();

    static Multipart parse(byte[] body, String contentType) {
        Multipart mp = new Multipart();
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) return mp;
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2;
            int next = indexOf(b, delim, start);
            int head = indexOf(b, blank, start - 2);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(b, start, Math.max(0, head - start), StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, head + 4, next);
            Matcher n = NAME.matcher(headers), fn = FILENAME.matcher(headers);
            if (n.find()) {
                if (fn.find()) mp.files.add(new Part(n.group(1), fn.group(1), data));
                else mp.fields.put(n.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return mp;
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}
