/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.tfs.parser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.quademex.tfs.EvaluationEnvironment;
import org.quademex.tfs.conformers.AbstractConformSequence;
import org.quademex.tfs.conformers.ResultSetRowConformer;

/**
 * Template syntax: "&lt;-- name --&gt;" ... "&lt;-- /name --&gt;" parts; "&lt;%-expr%&gt;" writes a
 * value, "&lt;%if expr%&gt;" ... "&lt;%else%&gt;" ... "&lt;%end%&gt;", "&lt;%for x : expr%&gt;" ...
 * "&lt;%end%&gt;", "&lt;%render expr%&gt;".
 */
public class Parser {
    private static final Pattern TOKEN = Pattern.compile("<--\\s*(/?)([\\w.]+)\\s*-->|<%(.*?)%>", Pattern.DOTALL);
    private static final Pattern FOR = Pattern.compile("for\\s+(\\w+)\\s*:(.+)", Pattern.DOTALL);

    /** Statements that hold others: a part, an if (its else branch in other) or a for. */
    private static class Block {
        final Statement owner;
        final List first;
        List body;
        List other;
        String expr, var;

        Block(Statement owner, List body) {
            this.owner = owner;
            this.body = body;
            this.first = body;
        }
    }

    public static PartStatement parse(String name, String text) throws Exception {
        PartStatement root = new PartStatement(name);
        ArrayList stack = new ArrayList();
        stack.add(new Block(root, root.body));
        Matcher m = TOKEN.matcher(text);
        int at = 0;
        while (m.find()) {
            Block top = (Block) stack.get(stack.size() - 1);
            addText(top.body, text.substring(at, m.start()));
            at = m.end();
            if (m.group(2) != null && m.group(1).isEmpty()) {
                PartStatement p = new PartStatement(m.group(2));
                top.body.add(p);
                stack.add(new Block(p, p.body));
            } else if (m.group(2) != null) {
                if (!(top.owner instanceof PartStatement) || !((PartStatement) top.owner).name().equals(m.group(2)) || stack.size() == 1) {
                    throw new Exception("Template " + name + ": unexpected end of part " + m.group(2));
                }
                stack.remove(stack.size() - 1);
            } else {
                String s = m.group(3).trim();
                Matcher f = FOR.matcher(s);
                boolean isFor = f.matches();
                if (s.startsWith("-")) {
                    final String expr = s.substring(1);
                    top.body.add(new Statement() {
                        public void run(EvaluationEnvironment env) throws Exception {
                            env.write(env.evaluate(expr));
                        }
                    });
                } else if (s.startsWith("render ")) {
                    final String expr = s.substring(7);
                    top.body.add(new Statement() {
                        public void run(EvaluationEnvironment env) throws Exception {
                            env.render(env.evaluate(expr));
                        }
                    });
                } else if (s.startsWith("if ") || isFor) {
                    final Block b = new Block(null, new ArrayList());
                    b.expr = isFor ? f.group(2) : s.substring(3);
                    b.var = isFor ? f.group(1) : null;
                    Statement st = new Statement() {
                        public void run(EvaluationEnvironment env) throws Exception {
                            Object v = env.evaluate(b.expr);
                            if (b.var != null) {
                                loop(env, b, v);
                            } else {
                                runAll(EvaluationEnvironment.isTrue(v) ? b.first : b.other, env);
                            }
                        }
                    };
                    b.other = new ArrayList();
                    top.body.add(st);
                    stack.add(b);
                } else if (s.equals("else") && top.owner == null && top.var == null) {
                    top.body = top.other;
                } else if (s.equals("end") && top.owner == null) {
                    stack.remove(stack.size() - 1);
                } else {
                    throw new Exception("Template " + name + ": unknown statement <%" + s + "%>");
                }
            }
        }
        if (stack.size() != 1) {
            throw new Exception("Template " + name + ": unclosed part or statement");
        }
        addText(root.body, text.substring(at));
        return root;
    }

    private static void addText(List body, final String text) {
        if (!text.isEmpty()) {
            body.add(new Statement() {
                public void run(EvaluationEnvironment env) throws Exception {
                    env.writeText(text);
                }
            });
        }
    }

    static void runAll(List body, EvaluationEnvironment env) throws Exception {
        for (int i = 0; i < body.size(); i++) {
            if (!(body.get(i) instanceof PartStatement)) {
                ((Statement) body.get(i)).run(env);
            }
        }
    }

    /** Runs the body once per element, with the element pushed under the loop's name and "_index". */
    private static void loop(EvaluationEnvironment env, Block b, Object v) throws Exception {
        if (v instanceof AbstractConformSequence) {
            AbstractConformSequence seq = (AbstractConformSequence) v;
            seq.start();
            try {
                for (int i = 0; seq.hasNext(); i++) {
                    step(env, b, seq.next(), i);
                }
            } finally {
                seq.finish();
            }
            return;
        }
        v = EvaluationEnvironment.unwrap(v);
        if (v instanceof PreparedStatement || v instanceof ResultSet) {
            ResultSet rs = v instanceof ResultSet ? (ResultSet) v : ((PreparedStatement) v).executeQuery();
            ResultSetRowConformer row = new ResultSetRowConformer();
            row.set(rs);
            try {
                for (int i = 0; rs.next(); i++) {
                    step(env, b, row, i);
                }
            } finally {
                if (rs != v) {
                    rs.close();
                }
            }
        } else if (v instanceof Collection) {
            Iterator it = ((Collection) v).iterator();
            for (int i = 0; it.hasNext(); i++) {
                step(env, b, it.next(), i);
            }
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                step(env, b, Array.get(v, i), i);
            }
        }
    }

    private static void step(EvaluationEnvironment env, Block b, Object element, int index) throws Exception {
        int top = env.getStackTop();
        env.pushValue(b.var, element);
        env.pushValue("_index", Integer.valueOf(index));
        try {
            runAll(b.first, env);
        } finally {
            env.popValues(top);
        }
    }
}
