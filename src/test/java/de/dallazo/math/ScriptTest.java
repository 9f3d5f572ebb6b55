/*
 * Checks Script both through the registered l4m engine and directly. Evaluating empty text through
 * the engine yields a Script. Later texts add to the defined functions rather than replacing them.
 * Malformed definitions, unknown names and a text with no definitions all lead to
 * IllegalArgumentException.
 */
package de.dallazo.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import javax.script.ScriptEngineManager;

import org.junit.Test;

public class ScriptTest {

    @Test
    public void definesFunctionsThroughTheL4mEngine() throws Exception {
        // Lookup by extension finds the factory only if it is registered as a javax.script
        // service.
        Script script = (Script) new ScriptEngineManager().getEngineByExtension("l4m").eval("");
        script.setScript("f(x) = 1 + sin(x);");
        assertEquals("f", script.getFctName());
        assertEquals(1.0 + Math.sin(0.5), script.getFunction("f").f(0.5), 1e-12);

        script.setScript("g(x, y) = x^2 + y; h(x) = 2*x;");
        assertEquals("h", script.getFctName());
        assertEquals(5.0, script.getFunction("g").f(2.0, 1.0), 1e-12);
        // f still evaluates after the second text, because setScript keeps earlier definitions in
        // its map.
        assertEquals(1.0 + Math.sin(0.5), script.getFunction("f").f(0.5), 1e-12);
    }

    @Test
    public void malformedOrUnknownIsAnError() {
        Script script = new Script();
        assertThrows(IllegalArgumentException.class, () -> script.setScript("h(x) = sin(;"));
        assertThrows(IllegalArgumentException.class, () -> script.setScript("1 + x;"));
        assertThrows(IllegalArgumentException.class, () -> script.getFunction("nope"));
        // A text of only ';' defines nothing and resets the latest name to null. Looking up null
        // then finds no function and throws.
        script.setScript(";");
        assertThrows(IllegalArgumentException.class, () -> script.getFunction(script.getFctName()));
    }
}
