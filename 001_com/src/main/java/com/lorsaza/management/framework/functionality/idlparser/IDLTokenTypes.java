/*
 * Assigns an integer token type to each token kind, which IDLParser uses for matching and as
 * indices into _tokenNames; the LITERAL_ names are keywords.
 */
package com.lorsaza.management.framework.functionality.idlparser;

public interface IDLTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int SEMI = 4;
	int LITERAL_define = 5;
	int IDENT = 6;
	int STRING_LITERAL = 7;
	int LITERAL_argtype = 8;
	int LITERAL_function = 9;
	int LITERAL_notification = 10;
	int LITERAL_BE = 11;
	int LCURLY = 12;
	int RCURLY = 13;
	int LITERAL_javaName = 14;
	int ASSIGN = 15;
	int LITERAL_nativeCode = 16;
	int INT = 17;
	int LITERAL_desc = 18;
	int LITERAL_securityGroup = 19;
	int LITERAL_htmlExposureGroup = 20;
	int LITERAL_args = 21;
	/**
	 * IN, OUT and INOUT must stay consecutive, because func_args_definition tests the range from
	 * LITERAL_IN to LITERAL_INOUT.
	 */
	int LITERAL_IN = 22;
	int LITERAL_OUT = 23;
	int LITERAL_INOUT = 24;
	int COMMA = 25;
	int LITERAL_defaultValue = 26;
	int LPAREN = 27;
	int RPAREN = 28;
	int LBRACK = 29;
	int RBRACK = 30;
	int WS = 31;
	int SL_COMMENT = 32;
	int ML_COMMENT = 33;
	int CHAR_LITERAL = 34;
	int DIGIT = 35;
}
