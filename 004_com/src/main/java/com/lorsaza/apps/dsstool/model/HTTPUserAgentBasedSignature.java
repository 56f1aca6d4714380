package com.lorsaza.apps.dsstool.model;

/**
 * A signature matched by the HTTP user agent.
 *
 */
public class HTTPUserAgentBasedSignature extends Signature implements ITreeElement {
	static final String DEFAULT_USER_AGENT = "<user agent>";
	
	/**
	 * 생성자
	 * - Default Value 설정
	 */
	protected HTTPUserAgentBasedSignature(Id id, Name name){
		//기본생성자 초기값 설정
		super(id , name);
		// getUserAgent and setUserAgent depend on this condition being present at index [0] of its
		// type.
		quickCond.addCondition(new UserAgentCond(DEFAULT_USER_AGENT));
	}

	/**
	 * HTTPUserAgentBasedSignature에서는 사용하지 않습니다.
	 */
	public void addDeepInspectionCond(Condition cond) {
		
	}	

	/**
	 * getType() 함수
	 * - SignatureType.HTTP_USER_AGENT_TYPE 반환
	 */
	public SignatureType getType() {
		return SignatureType.HTTP_USER_AGENT_TYPE;
	}
	
	/**
	 * UserAgentCond의 UserAgent 반환
	 */
	public String getUserAgent(){
		// This throws ArrayIndexOutOfBoundsException if quickCond holds no UserAgentCond.
		Condition[] conds = quickCond.getByType(UserAgentCond.class);
		return ((UserAgentCond)conds[0]).getUserAgent();
	}
	
	/**
	 * UserAgentCond의 UserAgent 변경
	 */		
	public void setUserAgent(String userAgent){
		Condition[] conds = quickCond.getByType(UserAgentCond.class);
		((UserAgentCond)conds[0]).setUserAgent(userAgent);
	}
}
