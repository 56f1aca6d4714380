package com.lorsaza.apps.dsstool.model;

/**
 * A signature matched by an HTTP X-Header field name.
 *
 */
public class HTTPxHeaderBasedSignature extends Signature implements ITreeElement {
	static final String DEFAULT_FIELD_NAME = "<field name>";
	
	/**
	 * 생성자
	 * @param id
	 * @param name
	 */
	protected HTTPxHeaderBasedSignature(Id id, Name name){
		//기본생성자 초기값 설정
		super(id, name);
		// getFieldName and setFieldName depend on this condition being present at index [0] of its
		// type.
		quickCond.addCondition(new XHeaderFieldNameCond(DEFAULT_FIELD_NAME));
	}

	/**
	 * HTTPxHeaderBasedSignature는 사용하지 않는다.
	 */
	public void addDeepInspectionCond(Condition cond) {
	}

	/**
	 * @return the type of the HTTPxHeaderBasedSignature
	 * - HTTP_XHEADER_TYPE를 반환
	 */
	public SignatureType getType() {
		return SignatureType.HTTP_XHEADER_TYPE;
	}
	
	/**
	 * X-Header Field Name을 반환
	 */
	public String getFieldName(){
		// This throws ArrayIndexOutOfBoundsException if quickCond holds no XHeaderFieldNameCond.
		Condition[] conds = quickCond.getByType(XHeaderFieldNameCond.class);
		return ((XHeaderFieldNameCond)conds[0]).getFieldname();
	}
	
	/**
	 * X-Header Field Name을 설정
	 */
	public void setFieldName(String fieldname){
		Condition[] conds = quickCond.getByType(XHeaderFieldNameCond.class);
		((XHeaderFieldNameCond)conds[0]).setFieldname(fieldname);
	}
}
