package de.dallazo.math;

import de.dallazo.math.gof.Visitor;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Functions defined in the l4m script language: definitions like
 * <code>f(x) = 1 + sin(x);</code> or <code>g(x,y) = x^2 + y;</code>.
 */
public class Script {
    /** name, variables and expression of one definition */
    private static final Pattern DEFINITION = Pattern.compile("\\s*(\\w+)\\s*\\(([\\w\\s,]+)\\)\\s*=(.+)", Pattern.DOTALL);

    /**
     * Kept across setScript calls; a later definition of the same name replaces the earlier one.
     */
    private final Map<String, Function> functions = new HashMap<String, Function>();
    private String fctName;

    /**
     * Define the functions of the text.
     * @param text definitions, each ending with ';'
     * @throws IllegalArgumentException for a malformed definition
     */
    public void setScript(String text) {
        // Reset first, so a text with only blank definitions, like ";", leaves it null.
        fctName = null;
        // A ';' can never appear inside an expression; text after the last ';' is still parsed as
        // a definition.
        for (String definition : text.split(";")) {
            if (definition.isBlank()) {
                continue;
            }
            Matcher m = DEFINITION.matcher(definition);
            if (!m.matches()) {
                throw new IllegalArgumentException("malformed definition: " + definition);
            }
            // " x , y " gives {"x", "y"}; the order fixes which argument of f goes to which
            // variable.
            String[] variables = m.group(2).trim().split("\\s*,\\s*");
            // Building fails on a malformed expression; definitions earlier in the same text stay
            // defined and fctName names the last good one.
            Expression expression = new ExpressionBuilder(m.group(3)).variables(variables).build();
            functions.put(m.group(1), new ScriptFunction(expression, variables));
            fctName = m.group(1);
        }
    }

    /**
     * @return name of the function the latest text defined
     */
    public String getFctName() {
        return fctName;
    }

    /**
     * @param name of a defined function
     * @return the function
     * @throws IllegalArgumentException if no function of that name is defined
     */
    public Function getFunction(String name) {
        Function fct = functions.get(name);
        if (fct == null) {
            throw new IllegalArgumentException("no function " + name);
        }
        return fct;
    }

    /**
     * A defined function, evaluated by exp4j.
     */
    static class ScriptFunction implements Function {
        private final Expression expression;
        private final String[] variables;

        ScriptFunction(Expression expression, String[] variables) {
            this.expression = expression;
            this.variables = variables;
        }

        /**
         * Synchronized because the variables are set and then evaluated on the one shared
         * Expression; interleaved calls would mix their values.
         */
        @Override
        public synchronized double f(double... x) {
            // x needs at least as many values as there are variables, or this throws
            // ArrayIndexOutOfBoundsException; extra values are ignored.
            for (int i = 0; i < variables.length; i++) {
                expression.setVariable(variables[i], x[i]);
            }
            return expression.evaluate();
        }

        @Override
        public void accept(Visitor<Function> v) {
            v.visit(this);
        }
    }
}
