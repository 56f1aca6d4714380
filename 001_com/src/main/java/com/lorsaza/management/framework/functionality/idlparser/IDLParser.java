/*
 * Parses interface-definition text into a Functions object that specification() creates fresh: any
 * define entries come first, then any argtype entries, then one or more function or notification
 * blocks, in that fixed order. Each block rule registers its name with funcs and then fills in the
 * current entry through nested property rules. It closes the entry with currFuncFinishedArgs. The
 * string rule leaves its matched token in the shared stringToken field, and each caller reads that
 * field right after string() returns. Every rule catches RecognitionException, reports it, drops
 * one token and skips ahead to its recovery set, so one bad entry does not stop the parse.
 */
package com.lorsaza.management.framework.functionality.idlparser;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import com.lorsaza.management.framework.functionality.Functions;

/**
 * Recursive-descent parser whose public constructors use two tokens of lookahead; parsing starts
 * at specification().
 */
public class IDLParser extends LLkParser       implements IDLTokenTypes
 {
 
	/**
	 * Holds the parse result; each specification() call replaces it with a new Functions, so read
	 * it after that call returns.
	 */
	public Functions funcs;
	/**
	 * Holds the last token matched by string(), with an identifier's text already replaced by its
	 * define value; each caller must read it before the next string() call overwrites it.
	 */
	Token stringToken;
  
protected IDLParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  // Makes error reports show token names instead of numeric types.
  tokenNames = _tokenNames;
}

public IDLParser(TokenBuffer tokenBuf) {
  // Two tokens of lookahead are required: func_arg tests LA(2) to choose between a desc clause and
  // the rest after a comma.
  this(tokenBuf,2);
}

protected IDLParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public IDLParser(TokenStream lexer) {
  this(lexer,2);
}

public IDLParser(ParserSharedInputState state) {
  super(state,2);
  tokenNames = _tokenNames;
}

	public final void specification() throws RecognitionException, TokenStreamException {
		
		funcs = new Functions();
		
		try {      // for error handling
			{
			_loop3:
			do {
				// Defines are parsed first, so string() can only resolve an identifier against
				// defines that appear earlier in the input.
				if ((LA(1)==LITERAL_define)) {
					global_definition();
				}
				else {
					break _loop3;
				}
				
			} while (true);
			}
			{
			_loop5:
			do {
				if ((LA(1)==LITERAL_argtype)) {
					arg_type_definition();
				}
				else {
					break _loop5;
				}
				
			} while (true);
			}
			{
			// _cnt7 counts the blocks parsed; the default branch leaves the loop only once it is
			// at least 1, so input with no function or notification raises NoViableAltException.
			int _cnt7=0;
			_loop7:
			do {
				switch ( LA(1)) {
				case LITERAL_function:
				{
					function_definition();
					break;
				}
				case LITERAL_notification:
				{
					notification_definition();
					break;
				}
				default:
				{
					if ( _cnt7>=1 ) { break _loop7; } else {throw new NoViableAltException(LT(1), getFilename());}
				}
				}
				_cnt7++;
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			// Reports the error, drops the offending token, then skips to a token in the rule's
			// recovery set; each rule below recovers the same way with its own set.
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_0);
		}
	}
	
	public final void global_definition() throws RecognitionException, TokenStreamException {
		
		
		try {      // for error handling
			define();
			// define() does not consume the semicolon, so it is matched here.
			match(SEMI);
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_1);
		}
	}
	
	public final void arg_type_definition() throws RecognitionException, TokenStreamException {
		
		Token  key=null;
		
		try {      // for error handling
			match(LITERAL_argtype);
			// The IDENT token is captured with LT(1) before match() consumes it, so its text is
			// still available afterwards.
			key = LT(1);
			match(IDENT);
			string();
			// The type text comes from stringToken, which string() has just set; for an identifier
			// it is the define value, not the name.
			funcs.putArgType(key.getText(),stringToken.getText());
			match(SEMI);
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_2);
		}
	}
	
	public final void function_definition() throws RecognitionException, TokenStreamException {
		
		
		Token  key=null;
		
		try {      // for error handling
			match(LITERAL_function);
			
			boolean isAlsoNotification = false;
			boolean isBestEffortNotification = false;
			
			// Example: "function notification BE Foo {...};" sets both flags, and "function Foo
			// {...};" sets neither; BE directly after function is rejected, because only IDENT or
			// notification may follow.
			switch ( LA(1)) {
			case IDENT:
			{
				break;
			}
			case LITERAL_notification:
			{
				match(LITERAL_notification);
				isAlsoNotification = true;
				
				switch ( LA(1)) {
				case IDENT:
				{
					break;
				}
				case LITERAL_BE:
				{
					match(LITERAL_BE);
					isBestEffortNotification = true;
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			key = LT(1);
			match(IDENT);
			
			// The function is registered before its body, so the property setters called from
			// func_definition act on it as the current function.
			funcs.putFunction(key.getText(),isAlsoNotification);
			
			match(LCURLY);
			{
			int _cnt15=0;
			_loop15:
			do {
				// Loops while the lookahead can begin a property; a body with no property fails
				// through the _cnt15 check.
				if ((_tokenSet_3.member(LA(1)))) {
					func_definition();
				}
				else {
					if ( _cnt15>=1 ) { break _loop15; } else {throw new NoViableAltException(LT(1), getFilename());}
				}
				
				_cnt15++;
			} while (true);
			}
			match(RCURLY);
			match(SEMI);
			
			// Closes the current entry and passes only the BE flag; the notification flag was
			// already given to putFunction.
			funcs.currFuncFinishedArgs(isBestEffortNotification);
			
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_4);
		}
	}
	
	/**
	 * Has the same shape as function_definition, but BE follows notification directly, the entry
	 * is registered with putNotification, and its body uses notif_definition, which has no
	 * javaName case.
	 */
	public final void notification_definition() throws RecognitionException, TokenStreamException {
		
		
		Token  key=null;
		boolean isBestEffortNotification = false;
		
		try {      // for error handling
			match(LITERAL_notification);
			
			switch ( LA(1)) {
			case IDENT:
			{
				break;
			}
			case LITERAL_BE:
			{
				match(LITERAL_BE);
				isBestEffortNotification = true;
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			key = LT(1);
			match(IDENT);
			
			funcs.putNotification(key.getText());
			
			match(LCURLY);
			{
			int _cnt21=0;
			_loop21:
			do {
				if ((_tokenSet_5.member(LA(1)))) {
					notif_definition();
				}
				else {
					if ( _cnt21>=1 ) { break _loop21; } else {throw new NoViableAltException(LT(1), getFilename());}
				}
				
				_cnt21++;
			} while (true);
			}
			match(RCURLY);
			match(SEMI);
			
			funcs.currFuncFinishedArgs(isBestEffortNotification);
			
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_4);
		}
	}
	
	public final void define() throws RecognitionException, TokenStreamException {
		
		Token  key=null;
		Token  val=null;
		
		try {      // for error handling
			match(LITERAL_define);
			key = LT(1);
			match(IDENT);
			val = LT(1);
			match(STRING_LITERAL);
			// No semicolon is matched here; global_definition matches it.
			funcs.putDefinition(key.getText(),val.getText());
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_6);
		}
	}
	
	public final void string() throws RecognitionException, TokenStreamException {
		
		
		
			// Captured before the switch, so for an identifier the same Token object is rewritten
			// in place and callers see the define value.
			stringToken = LT(1);
		
		try {      // for error handling
			switch ( LA(1)) {
			case IDENT:
			{
				match(IDENT);
				
				// an identifier stands for the value of its define
				stringToken.setText(funcs.getDefinition(stringToken.getText()));
				
				break;
			}
			case STRING_LITERAL:
			{
				match(STRING_LITERAL);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_7);
		}
	}
	
	public final void func_definition() throws RecognitionException, TokenStreamException {
		
		
		try {      // for error handling
			// Properties may come in any order and any number of times; each one must end with a
			// semicolon.
			switch ( LA(1)) {
			case LITERAL_javaName:
			{
				java_name_def();
				match(SEMI);
				break;
			}
			case LITERAL_nativeCode:
			{
				native_code_def();
				match(SEMI);
				break;
			}
			case LITERAL_desc:
			{
				desc_def();
				match(SEMI);
				break;
			}
			case LITERAL_securityGroup:
			{
				security_def();
				match(SEMI);
				break;
			}
			case LITERAL_htmlExposureGroup:
			{
				html_exposure_def();
				match(SEMI);
				break;
			}
			case LITERAL_args:
			{
				func_args_definition();
				match(SEMI);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_8);
		}
	}
	
	public final void java_name_def() throws RecognitionException, TokenStreamException {
		
		
		try {      // for error handling
			match(LITERAL_javaName);
			match(ASSIGN);
			string();
			funcs.setCurrFunctionJavaMethod(stringToken.getText());
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_6);
		}
	}
	
	public final void native_code_def() throws RecognitionException, TokenStreamException {
		
		
		Token  val=null;
		
		try {      // for error handling
			match(LITERAL_nativeCode);
			match(ASSIGN);
			val = LT(1);
			// The code must be an INT token, and its text is passed on unchanged as a string.
			match(INT);
			funcs.setCurrFunctionNativeFuncCode(val.getText());
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_6);
		}
	}
	
	public final void desc_def() throws RecognitionException, TokenStreamException {
		
		
		try {      // for error handling
			match(LITERAL_desc);
			match(ASSIGN);
			string();
			funcs.setCurrFunctionDesc(stringToken.getText());
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_6);
		}
	}
	
	public final void security_def() throws RecognitionException, TokenStreamException {
		
		
		try {      // for error handling
			match(LITERAL_securityGroup);
			match(ASSIGN);
			string();
			funcs.setCurrFunctionSecurityGroup(stringToken.getText());
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_6);
		}
	}
	
	public final void html_exposure_def() throws RecognitionException, TokenStreamException {
		
		
		Token  val=null;
		
		try {      // for error handling
			match(LITERAL_htmlExposureGroup);
			match(ASSIGN);
			
			// The group may be an identifier, a string literal or an INT; only the first two go
			// through define resolution in string().
			switch ( LA(1)) {
			case IDENT:
			case STRING_LITERAL:
			{
				string();
				
				funcs.setCurrFunctionExposureGroup(stringToken.getText());
				
				break;
			}
			case INT:
			{
				val = LT(1);
				match(INT);
				
				funcs.setCurrFunctionExposureGroup(val.getText());
				
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_6);
		}
	}
	
	public final void func_args_definition() throws RecognitionException, TokenStreamException {
		
		
		try {      // for error handling
			match(LITERAL_args);
			match(ASSIGN);
			match(LCURLY);
			{
			_loop36:
			do {
				// The range test relies on IN, OUT and INOUT having the consecutive types 22 to
				// 24; zero arguments are allowed, as in "args = {};".
				if (((LA(1) >= LITERAL_IN && LA(1) <= LITERAL_INOUT))) {
					func_arg();
					match(SEMI);
				}
				else {
					break _loop36;
				}
				
			} while (true);
			}
			match(RCURLY);
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_6);
		}
	}
	
	public final void notif_definition() throws RecognitionException, TokenStreamException {
		
		
		try {      // for error handling
			// Takes the same properties as func_definition except javaName, which this switch
			// rejects.
			switch ( LA(1)) {
			case LITERAL_nativeCode:
			{
				native_code_def();
				match(SEMI);
				break;
			}
			case LITERAL_desc:
			{
				desc_def();
				match(SEMI);
				break;
			}
			case LITERAL_securityGroup:
			{
				security_def();
				match(SEMI);
				break;
			}
			case LITERAL_htmlExposureGroup:
			{
				html_exposure_def();
				match(SEMI);
				break;
			}
			case LITERAL_args:
			{
				func_args_definition();
				match(SEMI);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_9);
		}
	}
	
	public final void func_arg() throws RecognitionException, TokenStreamException {
		
		Token  dir=null;
		Token  argtype=null;
		Token  argname=null;
		Token  defVal=null;
		
		try {      // for error handling
			dir = LT(1);
			switch ( LA(1)) {
			case LITERAL_IN:
			{
				match(LITERAL_IN);
				break;
			}
			case LITERAL_OUT:
			{
				match(LITERAL_OUT);
				break;
			}
			case LITERAL_INOUT:
			{
				match(LITERAL_INOUT);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			argtype = LT(1);
			match(IDENT);
			argname = LT(1);
			match(IDENT);
			// The argument is added before its optional clauses, so the setCurrFuncLastArg calls
			// below apply to it.
			funcs.currFuncAddArg(dir.getText(),argtype.getText(),argname.getText());
			{
			// Example: for "IN T x, desc = "d", defaultValue = "v";" LA(1) is COMMA and LA(2) is
			// desc, so the desc clause runs; otherwise the next token must be SEMI or COMMA, with
			// a second token that _tokenSet_10 allows.
			if ((LA(1)==COMMA) && (LA(2)==LITERAL_desc)) {
				match(COMMA);
				match(LITERAL_desc);
				match(ASSIGN);
				string();
				funcs.setCurrFuncLastArgDesc(stringToken.getText());
			}
			else if ((LA(1)==SEMI||LA(1)==COMMA) && (_tokenSet_10.member(LA(2)))) {
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			// The semicolon is left for func_args_definition to match; a comma here must start
			// "defaultValue = STRING_LITERAL", so desc can only come before defaultValue.
			switch ( LA(1)) {
			case SEMI:
			{
				break;
			}
			case COMMA:
			{
				match(COMMA);
				match(LITERAL_defaultValue);
				match(ASSIGN);
				defVal = LT(1);
				match(STRING_LITERAL);
				funcs.setCurrFuncLastArgDefaultValue(defVal.getText());
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_6);
		}
	}
	
	public final void identifier() throws RecognitionException, TokenStreamException {
		
		
		try {      // for error handling
			match(IDENT);
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_0);
		}
	}
	
	
	/**
	 * Indexed by token type from IDLTokenTypes; for example, index 6 is IDENT, and quoted entries
	 * are keywords.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"SEMI",
		"\"define\"",
		"IDENT",
		"STRING_LITERAL",
		"\"argtype\"",
		"\"function\"",
		"\"notification\"",
		"\"BE\"",
		"LCURLY",
		"RCURLY",
		"\"javaName\"",
		"ASSIGN",
		"\"nativeCode\"",
		"INT",
		"\"desc\"",
		"\"securityGroup\"",
		"\"htmlExposureGroup\"",
		"\"args\"",
		"\"IN\"",
		"\"OUT\"",
		"\"INOUT\"",
		"COMMA",
		"\"defaultValue\"",
		"LPAREN",
		"RPAREN",
		"LBRACK",
		"RBRACK",
		"WS",
		"SL_COMMENT",
		"ML_COMMENT",
		"CHAR_LITERAL",
		"DIGIT"
	};
	
	/**
	 * Each long is a bit mask over token types, where bit n set means type n is a member; the sets
	 * serve as lookahead tests and as the tokens each rule skips to on error.
	 */
	private static final long[] _tokenSet_0_data_ = { 2L, 0L};
	public static final BitSet _tokenSet_0 = new BitSet(_tokenSet_0_data_);
	private static final long[] _tokenSet_1_data_ = { 1824L, 0L};
	public static final BitSet _tokenSet_1 = new BitSet(_tokenSet_1_data_);
	private static final long[] _tokenSet_2_data_ = { 1792L, 0L};
	public static final BitSet _tokenSet_2 = new BitSet(_tokenSet_2_data_);
	private static final long[] _tokenSet_3_data_ = { 4014080L, 0L};
	public static final BitSet _tokenSet_3 = new BitSet(_tokenSet_3_data_);
	private static final long[] _tokenSet_4_data_ = { 1538L, 0L};
	public static final BitSet _tokenSet_4 = new BitSet(_tokenSet_4_data_);
	private static final long[] _tokenSet_5_data_ = { 3997696L, 0L};
	public static final BitSet _tokenSet_5 = new BitSet(_tokenSet_5_data_);
	private static final long[] _tokenSet_6_data_ = { 16L, 0L};
	public static final BitSet _tokenSet_6 = new BitSet(_tokenSet_6_data_);
	private static final long[] _tokenSet_7_data_ = { 33554448L, 0L};
	public static final BitSet _tokenSet_7 = new BitSet(_tokenSet_7_data_);
	private static final long[] _tokenSet_8_data_ = { 4022272L, 0L};
	public static final BitSet _tokenSet_8 = new BitSet(_tokenSet_8_data_);
	private static final long[] _tokenSet_9_data_ = { 4005888L, 0L};
	public static final BitSet _tokenSet_9 = new BitSet(_tokenSet_9_data_);
	private static final long[] _tokenSet_10_data_ = { 96477184L, 0L};
	public static final BitSet _tokenSet_10 = new BitSet(_tokenSet_10_data_);
	
}
