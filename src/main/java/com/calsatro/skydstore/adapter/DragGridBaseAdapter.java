package com.calsatro.skydstore.adapter;

/*
 *  拖动GridView Adapter的基类
 */
public interface DragGridBaseAdapter {
	/*重新排列数据*/
	public void reorderItems(int oldPosition,int newPostion);
	/*设置某个item隐藏*/
	public void setHideItem(int hidePosition,boolean show);
}
