/*
 * Keeps the shopping cart in memory as a lazily loaded list mirrored in the LitePal database, and
 * tells registered CartListener objects which positions changed. getCarts loads all saved rows on
 * first use, and every other method works on that same list. The list and the database stay in
 * step only while changes go through this class. Add, select-all, deselect-all and delete
 * operations save or delete each touched row, then call notifyListeners with an OP_TYPE constant
 * and the affected indexes.
 */
package com.mirivik.cmpoints.engine;

import com.mirivik.cmpoints.entity.ProductCart;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Description :购物车管理类
 */
public class CartManager {
	private static CartManager instance;
	/**
	 * Null until the first getCarts call; it holds the same ProductCart objects that are saved, so
	 * a list index identifies one saved row.
	 */
	private List<ProductCart> carts;
	/**
	 * Listeners are called in registration order, and one added twice receives every event twice.
	 */
	private List<CartListener> listeners = new ArrayList<>();

	private CartManager() {
	}

	public void addListener(CartListener listener) {
		listeners.add(listener);
	}

	public void removeListener(CartListener listener) {
		if (listeners.contains(listener))
			listeners.remove(listener);
	}

	/**
	 * Lazily creates the single shared manager on the first call, taking the lock only while
	 * instance is still null.
	 */
	public static CartManager getInstance() {
		if (instance == null) {
			synchronized (CartManager.class) {
				if (instance == null) {
					instance = new CartManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 新增加的项目
	 */
	public static final int OP_TYPE_ADD = 0;
	/**
	 * 删除的项目
	 */
	public static final int OP_TYPE_DELETE = 1;
	/**
	 * 设置的项目
	 */
	public static final int OP_TYPE_SET = 2;

	/**
	 * 添加一个项目，并保存
	 *
	 * @param productCart 新的购物车项目
	 * @return 是否保存成功
	 */
	public boolean addCart(ProductCart productCart) {
		// The item is appended, so oldCount is its new index: with 3 items it lands at 3, and
		// listeners receive ADD with position 3.
		int oldCount = getCarts().size();
		getCarts().add(productCart);
		// The item stays in the list even when save returns false, so the return value reports
		// only the database write.
		boolean result = productCart.save();
		notifyListeners(OP_TYPE_ADD, oldCount);
		return result;
	}

	public final List<ProductCart> getCarts() {
		// Falls back to an empty list when findAll returns null, so callers can call size()
		// without a null check.
		if (carts == null) {
			synchronized (CartManager.class) {
				if (carts == null) {
					carts = DataSupport.findAll(ProductCart.class);
					if (carts == null)
						carts = new ArrayList<>();
				}
			}
		}
		return carts;
	}

	/**
	 * Passes the positions array through unchanged; an empty array means the operation touched no
	 * item.
	 */
	private void notifyListeners(int optype, int... positions) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).notifyDataSetChanged(optype, positions);
		}
	}


	/**
	 * 判断是否全部选中
	 *
	 * @return 列表非空且全部选中时返回true
	 */
	public boolean isAllSelected() {
		List<ProductCart> productCarts = getCarts();
		// An empty cart returns false rather than true.
		if (productCarts.size() == 0)
			return false;
		for (int i = 0; i < productCarts.size(); i++) {
			if (!productCarts.get(i).isSelect())
				return false;
		}
		return true;
	}


	/**
	 * 全部选中购物车的条目
	 */
	public void selectAll() {
		List<ProductCart> productCarts = getCarts();
		List<Integer> changedPosition = new ArrayList<>();
		// Only unselected items are changed and saved, and their indexes are collected: with
		// selections [true, false, false], listeners get SET with positions 1 and 2.
		for (int i = 0; i < productCarts.size(); i++) {
			ProductCart productCart = productCarts.get(i);
			if (!productCart.isSelect()) {
				productCart.setSelect(true);
				productCart.save();
				changedPosition.add(i);
			}
		}
		notifyListeners(OP_TYPE_SET, toIntArray(changedPosition));
	}

	/**
	 * Unboxes the list into an int array for the varargs listener call; a null list gives a null
	 * array.
	 */
	private int[] toIntArray(List<Integer> changedPosition) {
		int[] changedPositions;
		if (changedPosition == null) {
			changedPositions = null;
		} else {
			changedPositions = new int[changedPosition.size()];
			for (int i = 0; i < changedPosition.size(); i++) {
				changedPositions[i] = changedPosition.get(i);
			}
		}
		return changedPositions;
	}

	/**
	 * 全部没有选中购物车的条目
	 */
	public void deselectAll() {
		List<ProductCart> productCarts = getCarts();
		List<Integer> changedPosition = new ArrayList<>();
		for (int i = 0; i < productCarts.size(); i++) {
			ProductCart productCart = productCarts.get(i);
			// Mirror of selectAll: only items that were selected are cleared, saved and reported.
			if (productCart.isSelect()) {
				productCart.setSelect(false);
				productCart.save();
				changedPosition.add(i);
			}
		}
		notifyListeners(OP_TYPE_SET, toIntArray(changedPosition));
	}

	/**
	 * 删除全部选中的项目
	 */
	public void deleteSelected() {
		List<ProductCart> productCarts = getCarts();
		List<Integer> changedPositions = new ArrayList<>();
		// Walks from the end so that removing index i does not shift the items still to be
		// visited. Positions are therefore reported in descending order: selected items at 0 and 2
		// give [2, 0], and removing them one by one in that order matches what was done.
		for (int i = productCarts.size() - 1; i >= 0; i--) {
			ProductCart productCart = productCarts.get(i);
			if (productCart.isSelect()) {
				productCarts.remove(i);
				productCart.delete();
				changedPositions.add(i);
			}
		}
		DataSupport.deleteAll(ProductCart.class, "isSelect = ?", "true");
		notifyListeners(OP_TYPE_DELETE, toIntArray(changedPositions));
	}

	/**
	 * Writes to the database only when the item was saved before. No listener is notified, so the
	 * caller refreshes its own view.
	 */
	public void setSelected(int position, boolean isChecked) {
		ProductCart cart = getCarts().get(position);
		cart.setSelect(isChecked);
		if (cart.isSaved()) {
			cart.save();
		}
	}

	/**
	 * 获取所有选中的购物车项目
	 *
	 * @return 只返回选中的购物车项目，如果返回size()==0表示没有选中项
	 */
	public List<ProductCart> getSelectedCarts() {
		List<ProductCart> carts = new ArrayList<>();
		List<ProductCart> productCarts = getCarts();
		for (int i = 0; i < productCarts.size(); i++) {
			ProductCart productCart = productCarts.get(i);
			if (productCart.isSelect()) {
				carts.add(productCart);
			}
		}
		return carts;
	}

	/**
	 * 获取选中的购物车条目数量
	 *
	 * @return 选中的条目数
	 */
	public int getSelectedCount() {
		List<ProductCart> productCarts = getCarts();
		int count = 0;
		for (int i = 0; i < productCarts.size(); i++) {
			ProductCart productCart = productCarts.get(i);
			if (productCart.isSelect()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 获取选中的积分
	 *
	 * @return 选中条目的积分总和
	 */
	public int getSelectedPoints() {
		// Sums the points of the selected items: selected items worth 100 and 250 give 350, and no
		// selection gives 0.
		List<ProductCart> carts = getCarts();
		int points = 0;
		for (int i = 0; i < carts.size(); i++) {
			ProductCart productCart = carts.get(i);
			if (productCart.isSelect()) {
				points += productCart.getPoints();
			}
		}
		return points;
	}

	public interface CartListener {
		/**
		 * 数据改变的回调
		 *
		 * @param optype    改变的类型
		 * @param positions 改变的位置
		 */
		void notifyDataSetChanged(int optype, int... positions);
	}
}
