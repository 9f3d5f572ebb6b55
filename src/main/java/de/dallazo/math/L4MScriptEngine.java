/*
 * Adapts the l4m language to javax.script. Each eval builds a new Script from the text and returns
 * that Script, so the result is the defined functions, not a computed value. The context and the
 * bindings play no part in evaluation.
 */
package de.dallazo.math;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.stream.Collectors;

import javax.script.AbstractScriptEngine;
import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngineFactory;
import javax.script.SimpleBindings;

/**
 * Script engine of the l4m language: evaluating a text gives the Script holding its definitions.
 */
public class L4MScriptEngine extends AbstractScriptEngine {
    private final ScriptEngineFactory factory;

    L4MScriptEngine(ScriptEngineFactory factory) {
        this.factory = factory;
    }

    @Override
    public Object eval(String text, ScriptContext context) {
        Script script = new Script();
        script.setScript(text);
        return script;
    }

    @Override
    public Object eval(Reader reader, ScriptContext context) {
        // Lines are joined back with newlines. Script splits definitions at ';' and its pattern
        // matches across lines, so a definition may span several lines.
        return eval(new BufferedReader(reader).lines().collect(Collectors.joining("\n")), context);
    }

    @Override
    public Bindings createBindings() {
        return new SimpleBindings();
    }

    @Override
    public ScriptEngineFactory getFactory() {
        return factory;
    }
}
