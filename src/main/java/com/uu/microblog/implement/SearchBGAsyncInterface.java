package com.uu.microblog.implement;

/**
 * 
 * 异步执行
 *
 */
public interface SearchBGAsyncInterface {

	/**
	 * @return
	 * 
	 * @describe 执行代码
	 * 
	 */
	public boolean newSearch();
	
	/**
	 * 
	 * @describe 成功后返回执行函数
	 * 
	 */
	public void searchSuccessful();
}
