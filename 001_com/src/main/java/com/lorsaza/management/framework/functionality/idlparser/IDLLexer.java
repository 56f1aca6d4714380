package com.lorsaza.management.framework.functionality.idlparser;

import antlr.ByteBuffer;
import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.CharStreamIOException;
import antlr.InputBuffer;
import antlr.LexerSharedInputState;
import antlr.NoViableAltForCharException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.TokenStreamRecognitionException;

import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Splits the functions definition language into the tokens of {@link IDLTokenTypes} for
 * {@link IDLParser}: punctuation, identifiers and keywords, string literals (given without their
 * quotes, escapes resolved), character literals and integers. White space and // and block
 * comments are skipped.
 */
public class IDLLexer extends CharScanner implements IDLTokenTypes, TokenStream {

    /**
     * Only these exact spellings are keywords; matching is case-sensitive, so "Define" or "be" lex
     * as IDENT.
     */
    private static final Map<String, Integer> KEYWORDS = new HashMap<String, Integer>();
    static {
        KEYWORDS.put("define", LITERAL_define);
        KEYWORDS.put("argtype", LITERAL_argtype);
        KEYWORDS.put("function", LITERAL_function);
        KEYWORDS.put("notification", LITERAL_notification);
        KEYWORDS.put("BE", LITERAL_BE);
        KEYWORDS.put("javaName", LITERAL_javaName);
        KEYWORDS.put("nativeCode", LITERAL_nativeCode);
        KEYWORDS.put("desc", LITERAL_desc);
        KEYWORDS.put("securityGroup", LITERAL_securityGroup);
        KEYWORDS.put("htmlExposureGroup", LITERAL_htmlExposureGroup);
        KEYWORDS.put("args", LITERAL_args);
        KEYWORDS.put("IN", LITERAL_IN);
        KEYWORDS.put("OUT", LITERAL_OUT);
        KEYWORDS.put("INOUT", LITERAL_INOUT);
        KEYWORDS.put("defaultValue", LITERAL_defaultValue);
    }

    public IDLLexer(InputStream in) {
        this(new ByteBuffer(in));
    }

    public IDLLexer(Reader in) {
        this(new CharBuffer(in));
    }

    public IDLLexer(InputBuffer ib) {
        this(new LexerSharedInputState(ib));
    }

    public IDLLexer(LexerSharedInputState state) {
        super(state);
        // Keeps literal and character matching case-sensitive, consistent with the exact lookup in
        // KEYWORDS.
        caseSensitiveLiterals = true;
        setCaseSensitive(true);
    }

    public Token nextToken() throws TokenStreamException {
        try {
            for (;;) {
                // Clears text left by skipped white space or comments so each token carries only
                // its own text.
                resetText();
                char c = LA(1);
                if (c == EOF_CHAR)
                    return makeToken(Token.EOF_TYPE);
                switch (c) {
                case ' ':
                case '\t':
                case '\f':
                    consume();
                    continue;
                // CR LF counts as one line break, and so does a lone CR.
                case '\r':
                    consume();
                    if (LA(1) == '\n')
                        consume();
                    newline();
                    continue;
                case '\n':
                    consume();
                    newline();
                    continue;
                case '/':
                    skipComment();
                    continue;
                case ';': return single(SEMI);
                case '{': return single(LCURLY);
                case '}': return single(RCURLY);
                case '=': return single(ASSIGN);
                case ',': return single(COMMA);
                case '(': return single(LPAREN);
                case ')': return single(RPAREN);
                case '[': return single(LBRACK);
                case ']': return single(RBRACK);
                case '"': return quoted('"', STRING_LITERAL);
                case '\'': return quoted('\'', CHAR_LITERAL);
                default:
                }
                // A '-' starts a number only when a digit follows: "-5" is one INT with text "-5",
                // while a lone '-' is an error. There are no fractions: "1.5" gives INT "1", then
                // an error at '.'.
                if (Character.isDigit(c) || (c == '-' && Character.isDigit(LA(2)))) {
                    // Position is taken before consuming so the token points at its first
                    // character.
                    int line = getLine(), col = getColumn();
                    StringBuilder sb = new StringBuilder();
                    do {
                        sb.append(LA(1));
                        consume();
                    } while (Character.isDigit(LA(1)));
                    return token(INT, sb.toString(), line, col);
                }
                // An identifier starts with a letter or '_' and continues with letters, digits or
                // '_': "_a1" is IDENT, "args" is a keyword.
                if (Character.isLetter(c) || c == '_') {
                    int line = getLine(), col = getColumn();
                    StringBuilder sb = new StringBuilder();
                    while (Character.isLetterOrDigit(LA(1)) || LA(1) == '_') {
                        sb.append(LA(1));
                        consume();
                    }
                    String word = sb.toString();
                    Integer keyword = KEYWORDS.get(word);
                    return token(keyword != null ? keyword.intValue() : IDENT, word, line, col);
                }
                // Any other character stops lexing with an error at its position.
                throw new NoViableAltForCharException(c, getFilename(), getLine(), getColumn());
            }
        } catch (RecognitionException e) {
            throw new TokenStreamRecognitionException(e);
        } catch (CharStreamIOException e) {
            throw new TokenStreamIOException(e.io);
        } catch (CharStreamException e) {
            throw new TokenStreamException(e.getMessage());
        }
    }

    private Token single(int type) throws CharStreamException {
        int line = getLine(), col = getColumn();
        String text = String.valueOf(LA(1));
        consume();
        return token(type, text, line, col);
    }

    private Token token(int type, String text, int line, int col) {
        Token t = makeToken(type);
        t.setText(text);
        t.setLine(line);
        t.setColumn(col);
        return t;
    }

    /** A string or character literal; the token's text is its contents. */
    private Token quoted(char quote, int type) throws CharStreamException, RecognitionException {
        int line = getLine(), col = getColumn();
        // Skips the opening quote; the quotes never appear in the token text.
        consume();
        StringBuilder sb = new StringBuilder();
        for (;;) {
            char c = LA(1);
            // A literal cannot span lines; the error points at the opening quote.
            if (c == EOF_CHAR || c == '\n')
                throw new RecognitionException("unterminated literal", getFilename(), line, col);
            consume();
            if (c == quote)
                break;
            // \n, \t, \r, \b and \f become control characters; any other escaped character stands
            // for itself, so "a\"b" gives a"b and "\\" gives a single backslash.
            if (c == '\\') {
                char e = LA(1);
                consume();
                switch (e) {
                case 'n': c = '\n'; break;
                case 't': c = '\t'; break;
                case 'r': c = '\r'; break;
                case 'b': c = '\b'; break;
                case 'f': c = '\f'; break;
                default: c = e;
                }
            }
            sb.append(c);
        }
        // Length is not checked, so 'ab' is a CHAR_LITERAL with text "ab".
        return token(type, sb.toString(), line, col);
    }

    private void skipComment() throws CharStreamException, RecognitionException {
        if (LA(2) == '/') {
            // Stops before the newline, leaving it to the main loop so the line count advances.
            while (LA(1) != '\n' && LA(1) != EOF_CHAR)
                consume();
        } else if (LA(2) == '*') {
            int line = getLine(), col = getColumn();
            consume();
            consume();
            while (!(LA(1) == '*' && LA(2) == '/')) {
                if (LA(1) == EOF_CHAR)
                    throw new RecognitionException("unterminated comment", getFilename(), line, col);
                // Counting newlines here keeps line numbers right for tokens after the comment.
                if (LA(1) == '\n')
                    newline();
                consume();
            }
            consume();
            consume();
        } else {
            throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
        }
    }
}
