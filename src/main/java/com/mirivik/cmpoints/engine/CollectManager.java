/*
 * Manages product favourites as an in-memory list loaded lazily from the LitePal database, plus
 * listeners told about additions, removals and selection changes. Lookups by product ID query the
 * database directly. Selection state lives only on the in-memory objects, because selectAll,
 * deselectAll and setSelected never save. Rows changed in the database by other code are not
 * reflected in collects once it has been loaded.
 */
package com.mirivik.cmpoints.engine;

import android.text.TextUtils;

import com.mirivik.cmpoints.entity.ProductCollect;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class CollectManager {
	private static CollectManager instance;
	private List<ProductCollect> collects;
	private List<CollectListener> listeners = new ArrayList<>();

	private CollectManager() {
	}

	public void addListener(CollectListener listener) {
		listeners.add(listener);
	}

	public void removeListener(CollectListener listener) {
		if (listeners.contains(listener))
			listeners.remove(listener);
	}

	public static CollectManager getInstance() {
		if (instance == null) {
			synchronized (CollectManager.class) {
				if (instance == null) {
					instance = new CollectManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 创建一个收藏项目
	 *
	 * @param productCollect 新的收藏项目
	 * @return 是否保存成功
	 */
	public boolean addCollect(ProductCollect productCollect) {
		// The new item is appended, so oldCount is its index. Listeners get ADD with that position
		// even when save fails.
		int oldCount = getCollects().size();
		getCollects().add(productCollect);
		boolean result = productCollect.save();
		notifyListeners(ADD, oldCount);
		return result;
	}

	/**
	 * 是否收藏
	 *
	 * @param productCollect 要查询的收藏项目
	 * @return 数据库中存在相同ProductID时返回true
	 */
	public boolean isCollected(ProductCollect productCollect) {
		// Matches on the ProductID column only, so two objects with the same product ID count as
		// the same favourite.
		List<ProductCollect> list = DataSupport.where("ProductID=?", productCollect.getProductID()).find(ProductCollect.class);
		return !(list == null || list.size() == 0);
	}

	/**
	 * 根据PID进行查询
	 * @param productID 产品ID
	 * @return 数据库中存在该ProductID时返回true
	 */
	public boolean isCollectedById(String productID) {
		List<ProductCollect> list = DataSupport.where("ProductID=?", productID).find(ProductCollect.class);
		return !(list == null || list.size() == 0);
	}


	/**
	 * 移除收藏项
	 *
	 * @return 是否从内存列表中移除
	 */
	public boolean removeCollect(String productID) {
		// Deletes only the first database row found for the ID, then removes the first in-memory
		// item with that ID. It returns true only when the in-memory removal happened. If a row
		// exists but no in-memory item matches, the row is still deleted and false is returned.
		boolean result = false;
		// A null or empty ID skips all work and returns false.
		if (!TextUtils.isEmpty(productID)) {
			List<ProductCollect> list = DataSupport.where("ProductID=?", productID).find(ProductCollect.class);
			if (!(list == null || list.size() == 0)) {
				//删除数据库的数据
				list.get(0).delete();
				//删除内存的数据
				List<ProductCollect> productCollects = getCollects();
				for (int i = 0; i < productCollects.size(); i++) {
					ProductCollect collect = productCollects.get(i);
					if (productID.equals(collect.getProductID())) {
						result = productCollects.remove(collect);
						notifyListeners(DELETE, 0);
						return result;
					}
				}
			}
		}
		return result;
	}

	public final List<ProductCollect> getCollects() {
		if (collects == null) {
			synchronized (CollectManager.class) {
				if (collects == null) {
					collects = DataSupport.findAll(ProductCollect.class);
					if (collects == null)
						collects = new ArrayList<>();
				}
			}
		}
		return collects;
	}

	/**
	 * Passes the positions through unchanged; SET and the bulk DELETE send an empty array.
	 */
	private void notifyListeners(int type, int... positions) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).notifyDataSetChanged(type, positions);
		}
	}

	/**
	 * 判断是否全部选中
	 *
	 * @return 列表非空且全部选中时返回true
	 */
	public boolean isAllSelected() {
		List<ProductCollect> productCollects = getCollects();
		// An empty list returns false rather than true.
		if (productCollects.size() == 0)
			return false;
		for (int i = 0; i < productCollects.size(); i++) {
			if (!productCollects.get(i).isSelect())
				return false;
		}
		return true;
	}


	/**
	 * 全部选中
	 */
	public void selectAll() {
		// Selection changes are not saved, so they are lost when the list is next loaded from the
		// database. Listeners get SET with no positions.
		List<ProductCollect> productCollects = getCollects();
		for (int i = 0; i < productCollects.size(); i++) {
			ProductCollect productCollect = productCollects.get(i);
			if (!productCollect.isSelect()) {
				productCollect.setSelect(true);
			}
		}
		notifyListeners(SET);
	}

	/**
	 * 全部没有选中项目
	 */
	public void deselectAll() {
		List<ProductCollect> productCollects = getCollects();
		for (int i = 0; i < productCollects.size(); i++) {
			ProductCollect productCollect = productCollects.get(i);
			if (productCollect.isSelect()) {
				productCollect.setSelect(false);
			}
		}
		notifyListeners(SET);
	}

	/**
	 * 删除全部选中的项目
	 */
	public void deleteSelected() {
		List<ProductCollect> productCollects = getCollects();
		// The backwards loop keeps the indexes of unvisited items stable. Each selected item is
		// removed from the list and deleted from the database, and listeners get DELETE with no
		// positions.
		for (int i = productCollects.size() - 1; i >= 0; i--) {
			ProductCollect productCollect = productCollects.get(i);
			if (productCollect.isSelect()) {
				productCollects.remove(i);
				productCollect.delete();
			}
		}
		notifyListeners(DELETE);
	}

	/**
	 * Changes only the in-memory flag, with no save and no listener call.
	 */
	public void setSelected(int position, boolean isChecked) {
		ProductCollect cart = getCollects().get(position);
		cart.setSelect(isChecked);
	}

	public interface CollectListener {
		/**
		 * 数据改变的回调
		 *
		 * @param type      改变的类型：
		 *                  新增加的项目
		 *                  删除的项目
		 *                  设置的项目
		 * @param positions 改变的位置
		 */
		public void notifyDataSetChanged(int type, int... positions);
	}

	/**
	 * Type codes passed to CollectListener: ADD after an append, DELETE after a removal, SET after
	 * a selection change.
	 */
	public static final int ADD = 0;
	public static final int DELETE = 1;
	public static final int SET = 2;

	/**
	 * 获取所有选中的收藏
	 *
	 * @return 只返回选中的收藏，如果返回size()==0表示没有选中项
	 */
	public List<ProductCollect> getSelectedCollects() {
		// Returns a new list, so the caller may change it without affecting collects; the items in
		// it are the same shared objects.
		List<ProductCollect> carts = new ArrayList<>();
		List<ProductCollect> productCollects = getCollects();
		for (int i = 0; i < productCollects.size(); i++) {
			ProductCollect productCollect = productCollects.get(i);
			if (productCollect.isSelect()) {
				carts.add(productCollect);
			}
		}
		return carts;
	}
}
