/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.tfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quademex.tfs.conformers.AbstractConformStructure;
import org.quademex.tfs.conformers.AbstractConformer;
import org.quademex.tfs.parser.Parser;
import org.quademex.tfs.parser.PartStatement;
import org.quademex.tfs.parser.Statement;

/**
 * Runs templates: a stack of values that expressions look names up in, and the output they write
 * to.
 */
public class EvaluationEnvironment {
    private final Writer out;
    private final ArrayList names = new ArrayList();
    private final ArrayList values = new ArrayList();

    public EvaluationEnvironment(Writer out) {
        this.out = out;
    }

    public void pushValue(Object value) {
        pushValue(null, value);
    }

    public void pushValue(String name, Object value) {
        names.add(name);
        values.add(value);
    }

    public int getStackTop() {
        return values.size();
    }

    public void popValues(int top) {
        while (values.size() > top) {
            names.remove(values.size() - 1);
            values.remove(values.size() - 1);
        }
    }

    /** Reads a template from the classpath; null when there is none. */
    public TemplateData findTemplate(String name) throws Exception {
        InputStream in = getClass().getClassLoader().getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            return new TemplateData(Parser.parse(name, new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } finally {
            in.close();
        }
    }

    public PartStatement findPart(TemplateData tpl, String name) {
        return tpl == null ? null : tpl.template;
    }

    public void runPart(TemplateData tpl, Statement part) throws Exception {
        part.run(this);
    }

    /** A dotted path: the first name from the top of the stack down, the others inside the value found. */
    public Object evaluate(String expr) {
        String[] path = expr.trim().split("\\.");
        Object v = null;
        for (int i = values.size() - 1; i >= 0 && v == null; i--) {
            v = path[0].equals(names.get(i)) ? values.get(i) : names.get(i) == null ? property(values.get(i), path[0]) : null;
        }
        for (int i = 1; i < path.length && v != null; i++) {
            v = property(v, path[i]);
        }
        return v;
    }

    /** A map's key, a structure's subvalue, an index into an array or list, a public field or getter. */
    public static Object property(Object o, String name) {
        if (o instanceof AbstractConformStructure) {
            return ((AbstractConformStructure) o).subvalue(name);
        }
        o = unwrap(o);
        if (o == null) {
            return null;
        }
        if (o instanceof Map) {
            return ((Map) o).get(name);
        }
        if (!name.isEmpty() && Character.isDigit(name.charAt(0)) && (o instanceof List || o.getClass().isArray())) {
            int i = Integer.parseInt(name);
            return o instanceof List ? ((List) o).get(i) : Array.get(o, i);
        }
        try {
            return o.getClass().getField(name).get(o);
        } catch (Exception e) {
            // no such public field: try the getters
        }
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String prefix : new String[] { "get", "is" }) {
            try {
                Method m = o.getClass().getMethod(prefix + cap);
                m.setAccessible(true);
                return m.invoke(o);
            } catch (Exception e) {
                // not this getter
            }
        }
        return null;
    }

    /** A conformer stands for its value. */
    public static Object unwrap(Object o) {
        while (o instanceof AbstractConformer && ((AbstractConformer) o).value() != o) {
            o = ((AbstractConformer) o).value();
        }
        return o;
    }

    public static boolean isTrue(Object o) {
        if (o instanceof AbstractConformer) {
            return ((AbstractConformer) o).asBoolean();
        }
        if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue();
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue() != 0;
        }
        if (o instanceof String) {
            return !((String) o).isEmpty();
        }
        if (o instanceof java.util.Collection) {
            return !((java.util.Collection) o).isEmpty();
        }
        return o != null && (!o.getClass().isArray() || Array.getLength(o) > 0);
    }

    /** Writes a value HTML-escaped. */
    public void write(Object o) throws IOException {
        o = unwrap(o);
        if (o == null) {
            return;
        }
        String s = o.toString();
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<': b.append("&lt;"); break;
            case '>': b.append("&gt;"); break;
            case '&': b.append("&amp;"); break;
            case '"': b.append("&quot;"); break;
            case '\'': b.append("&#39;"); break;
            default: b.append(c);
            }
        }
        out.write(b.toString());
    }

    public void writeText(String text) throws IOException {
        out.write(text);
    }

    /** Renders a bean for a render statement; only an environment that has beans can. */
    public void render(Object bean) throws Exception {
        throw new Exception("No bean can be rendered here: " + bean);
    }
}
