package com.lorsaza.management.framework.functionality.idlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import antlr.Token;
import antlr.TokenStreamException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Implements the generated token-types interface, so its constants can be used unqualified.
 */
public class IDLLexerTest implements IDLTokenTypes {

    private static List<Token> lex(String text) throws TokenStreamException {
        IDLLexer lexer = new IDLLexer(new StringReader(text));
        List<Token> tokens = new ArrayList<Token>();
        // The EOF token ends the loop and is not added to the list.
        for (Token t = lexer.nextToken(); t.getType() != Token.EOF_TYPE; t = lexer.nextToken())
            tokens.add(t);
        return tokens;
    }

    /** Keywords, names, quoted text (quotes dropped, escapes read), numbers and punctuation; comments skipped. */
    @Test
    public void functionDefinitionTokens() throws Exception {
        // -12 must come back as one INT token with its sign. The block comment spans a newline.
        List<Token> t = lex("// header\nfunction BE getX { /* block\n comment */ nativeCode = -12;\n"
                + " desc = \"say \\\"hi\\\"\"; args = { IN int count, desc = DESC_COUNT; }; };");
        int[] types = {LITERAL_function, LITERAL_BE, IDENT, LCURLY, LITERAL_nativeCode, ASSIGN, INT, SEMI,
            LITERAL_desc, ASSIGN, STRING_LITERAL, SEMI, LITERAL_args, ASSIGN, LCURLY, LITERAL_IN, IDENT, IDENT,
            COMMA, LITERAL_desc, ASSIGN, IDENT, SEMI, RCURLY, SEMI, RCURLY, SEMI};
        assertEquals(types.length, t.size());
        for (int i = 0; i < types.length; i++)
            assertEquals("token " + i + " " + t.get(i).getText(), types[i], t.get(i).getType());
        assertEquals("getX", t.get(2).getText());
        assertEquals("-12", t.get(6).getText());
        assertEquals("say \"hi\"", t.get(10).getText());
        assertEquals(3, t.get(4).getLine());
    }

    @Test
    public void unterminatedStringFails() {
        try {
            // The string meets a newline and then end of input, so lexing throws
            // TokenStreamException.
            lex("define X \"open\n");
            fail("an unterminated string must fail");
        } catch (TokenStreamException expected) {
        }
    }
}
