/*
 * Keeps delivery addresses in a lazily loaded list backed by LitePal. While changes go through
 * this class, at most one address is the default. Each path that makes a consignee the default
 * (addConsignee, setDefault, updateConsignee) first calls clearDefault, which unsets and saves the
 * current default found by getDefaultConsignee. Every change is reported to ConsigneeListener
 * objects with an ADD, DELETE or SET code and a position.
 */
package com.mirivik.cmpoints.engine;

import com.mirivik.cmpoints.entity.Consignee;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Description : 收货者管理
 */
public class ConsigneeManager {
	private static ConsigneeManager instance;
	private List<Consignee> consignees;
	private List<ConsigneeListener> listeners = new ArrayList<>();

	private ConsigneeManager() {
	}

	public static ConsigneeManager getInstance() {
		if (instance == null) {
			synchronized (ConsigneeManager.class) {
				if (instance == null) {
					instance = new ConsigneeManager();
				}
			}
		}
		return instance;
	}

	public void addListener(ConsigneeListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ConsigneeListener listener) {
		if (listeners.contains(listener))
			listeners.remove(listener);
	}

	/**
	 * 添加新的收货者，并保存
	 *
	 * @param consignee 新的收货者
	 * @return 是否保存成功
	 */
	public boolean addConsignee(Consignee consignee) {
		// Clearing before the append means getDefaultConsignee cannot find and unset the new item
		// itself.
		if (consignee.isDefault()) {
			clearDefault();
		}
		int oldCount = getConsignees().size();
		getConsignees().add(consignee);
		boolean result = consignee.save();
		notifyListeners(ADD, oldCount);
		return result;
	}

	/**
	 * 删除一个收货者
	 *
	 * @param consignee 要删除的收货者
	 */
	public void removeConsignee(Consignee consignee) {
		// Deletes from the database first, then from the list by equality. Listeners get DELETE
		// with position 0, whatever index was removed.
		consignee.delete();

		getConsignees().remove(consignee);
		notifyListeners(DELETE, 0);
	}

	public final List<Consignee> getConsignees() {
		if (consignees == null) {
			synchronized (ConsigneeManager.class) {
				if (consignees == null) {
					consignees = DataSupport.findAll(Consignee.class);
					if (consignees == null)
						consignees = new ArrayList<>();
				}
			}
		}
		return consignees;
	}

	private void notifyListeners(int type, int... positions) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onChanged(type, positions);
		}
	}

	/**
	 * Returns the first default in list order, or null when no item is marked as default.
	 */
	public Consignee getDefaultConsignee() {
		for (int i = 0; i < getConsignees().size(); i++) {
			Consignee consignee = getConsignees().get(i);
			if (consignee.isDefault()) {
				return consignee;
			}
		}
		return null;
	}


	public void setDefault(Consignee consignee, boolean isDefault) {
		// Does nothing when the flag already matches: no save and no notification. When setting
		// the flag to true, the old default is cleared first. Listeners always get SET with
		// position 0.
		if (consignee.isDefault() != isDefault) {
			if (isDefault) {
				clearDefault();
				consignee.setDefault(isDefault);
				consignee.save();
			} else {
				consignee.setDefault(isDefault);
				consignee.save();
			}
			notifyListeners(SET, 0);
		}

	}

	public static final int ADD = 0;
	public static final int DELETE = 1;
	public static final int SET = 2;

	/**
	 * 更新某个收货地址
	 *
	 * @param consignee 新的收货信息
	 * @param position  要更新的条目编号
	 * @return 是否保存成功
	 */
	public boolean updateConsignee(Consignee consignee, int position) {
		// Copies the fields into the stored object instead of replacing it, so the list keeps the
		// same saved instance. A position out of range throws IndexOutOfBoundsException.
		Consignee originalConsignee = getConsignees().get(position);
		// Skips clearDefault when the item already was the default, which avoids unsetting and
		// saving that same row before its flag is copied back.
		if (consignee.isDefault() && !originalConsignee.isDefault()) {
			clearDefault();
		}

		originalConsignee.setDefault(consignee.isDefault());
		originalConsignee.setAddress(consignee.getAddress());
		originalConsignee.setName(consignee.getName());
		originalConsignee.setNumber(consignee.getNumber());
		originalConsignee.setCity(consignee.getCity());
		boolean result = originalConsignee.save();
		notifyListeners(SET, position);
		return result;
	}

	private void clearDefault() {
		Consignee consignee = getDefaultConsignee();
		if (consignee != null) {
			consignee.setDefault(false);
			consignee.save();
		}
	}

	/**
	 * 获取默认条目的编号
	 * @return 没有可选的条目时返回-1
	 */
	public int getDefaultIndex() {
		// Scans in list order: defaults [false, true, false] give 1, and a list with no default
		// gives -1.
		for (int i = 0; i < getConsignees().size(); i++) {
			Consignee consignee = getConsignees().get(i);
			if (consignee.isDefault()) {
				return i;
			}
		}
		return -1;
	}

	public interface ConsigneeListener {
		/**
		 * 数据改变的回调
		 *
		 * @param type      改变的类型
		 * @param positions 改变的位置
		 */
		void onChanged(int type, int... positions);
	}

}
