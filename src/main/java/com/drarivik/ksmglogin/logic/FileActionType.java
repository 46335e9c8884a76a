package com.drarivik.ksmglogin.logic;

/**
 * 文件操作类型
 * 
 */
public interface FileActionType {
	/**
	 * 插入数据
	 */
	public short INSERT = 0x0001;

	/**
	 * 删除数据
	 */
	public short DELETE = 0x0002;

	/**
	 * 更新数据
	 */
	public short UPDATA = 0x0003;

	/**
	 * 清空文件
	 */
	public short DROP = 0x0004;

	/**
	 * 查询数据
	 */
	public short QUERY = 0x0005;

	/**
	 * 其它类型的操作
	 */
	public short OTHER = 0x0006;
}
