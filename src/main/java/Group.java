/**
 * 组基类：元素数量、容量、分组和包围盒
 */
public class Group extends Engine {

	public int count;
	public short capacity;
	public int[][] groups;

	// 包围盒
	public int left, top, right, bottom;

	/**
	 * 扩展包围盒
	 */
	public final void updateBounds(int l, int t, int r, int b) {
		// With no elements the box is replaced rather than merged, so count should be raised only
		// after the first element's call.
		if (count == 0) {
			left = l;
			top = t;
			right = r;
			bottom = b;
			return;
		}
		left = Math.min(left, l);
		top = Math.min(top, t);
		right = Math.max(right, r);
		bottom = Math.max(bottom, b);
	}
}
