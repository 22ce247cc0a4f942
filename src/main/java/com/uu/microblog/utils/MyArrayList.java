package com.uu.microblog.utils;

import java.util.ArrayList;

/**
 * List whose elements are paired with types by position in a parallel types list.
 */
public class MyArrayList<E> extends ArrayList<E> {
	private static final long serialVersionUID = -7872275999718254371L;

	ArrayList<Integer> types;

	public MyArrayList() {
		super();
		types = new ArrayList<Integer>();
	}

	/**
	 * A repeated type is removed with its old object and re-added at the end, next to the newly
	 * appended object.
	 */
	public boolean add(Integer type, E object) {
		if (types.contains(type)) {
			remove(type);

		}
		types.add(type);
		return add(object);
	}

	public boolean contains(Integer type) {
		return types.contains(type);
	}

	/**
	 * 
	 * @param type
	 * @return types中是否移除了该类型
	 */
	public boolean remove(Integer type) {
		if (types.contains(type)) {
			remove(getObj(type));
		}
		return types.remove(type);
	}

	@Override
	public void clear() {
		types.clear();
		super.clear();
	}

	public int getIndex(int type) {
		return types.indexOf(type);
	}

	public Integer getType(int i) {
		return types.get(i);
	}

	/**
	 * Returns the element at the position of the type in types.
	 */
	public E getObj(int type) {

		return get(types.indexOf(type));
	}

}
