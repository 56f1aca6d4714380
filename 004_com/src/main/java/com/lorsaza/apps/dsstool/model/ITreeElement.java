package com.lorsaza.apps.dsstool.model;

/**
 * 트리구조에서 형성되는 노드를 추상화시킵니다.
 * 부모 노드를 통한 삭제와 또 다른 ITreeElement 객체의 추가를 가능하게 하는것이 주요 특징입니다.
 */
public interface ITreeElement {
	/**
	 * This one shared empty array is returned by leaf elements, so no new array is allocated for
	 * each call.
	 */
	ITreeElement[] NO_CHILDREN = new ITreeElement[0];
	
	ITreeElement getParent();
	void setParent(ITreeElement parent);
	ITreeElement[] getChildren();
	void removeChild(ITreeElement element);
	void addChild(ITreeElement element);
}
