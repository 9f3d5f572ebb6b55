/*
 * Describes the l4m engine for javax.script discovery. One name serves as the engine name,
 * language name, extension and short name, and one version string serves as both the engine and
 * language version. getScriptEngine returns a new engine tied to this factory on each call.
 */
package de.dallazo.math;

import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;

/**
 * Registers the l4m script engine for the extension "l4m".
 */
public class L4MScriptEngineFactory implements ScriptEngineFactory {
    private static final String NAME = "l4m";
    private static final String VERSION = "1.0";

    @Override
    public String getEngineName() {
        return NAME;
    }

    @Override
    public String getEngineVersion() {
        return VERSION;
    }

    @Override
    public List<String> getExtensions() {
        return List.of(NAME);
    }

    @Override
    public List<String> getMimeTypes() {
        return List.of();
    }

    @Override
    public List<String> getNames() {
        return List.of(NAME);
    }

    @Override
    public String getLanguageName() {
        return NAME;
    }

    @Override
    public String getLanguageVersion() {
        return VERSION;
    }

    @Override
    public Object getParameter(String key) {
        // The five standard keys map onto the same name and version constants. Any other key, such
        // as ScriptEngine.THREADING, gives null.
        switch (key) {
        case ScriptEngine.ENGINE:
        case ScriptEngine.NAME:
        case ScriptEngine.LANGUAGE:
            return NAME;
        case ScriptEngine.ENGINE_VERSION:
        case ScriptEngine.LANGUAGE_VERSION:
            return VERSION;
        default:
            return null;
        }
    }

    @Override
    public String getMethodCallSyntax(String obj, String m, String... args) {
        // Builds a call from its parts, for example obj "p", m "f" and args "1", "2" give "p.f(1,
        // 2)".
        return String.format("%s.%s(%s)", obj, m, String.join(", ", args));
    }

    @Override
    public String getOutputStatement(String toDisplay) {
        return toDisplay;
    }

    @Override
    public String getProgram(String... statements) {
        // For example, statements "f(x)=x" and "g(x)=2*x" give "f(x)=x;\ng(x)=2*x;".
        // Script.setScript splits that text back into both definitions and skips the blank piece
        // after the last ';'.
        return String.join(";\n", statements) + ";";
    }

    @Override
    public ScriptEngine getScriptEngine() {
        return new L4MScriptEngine(this);
    }
}
