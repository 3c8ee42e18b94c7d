/**
 * 数学工具：环绕、定点三角函数、向量
 */
public final class MathUtil {

	/**
	 * v + d 环绕到 0..n-1
	 */
	public static int wrap(int v, int d, int n) {
		int r = (v + d) % n;
		return r < 0 ? r + n : r;
	}

	/**
	 * 正弦，角度制，结果放大 256 倍
	 */
	public static int sin(int deg) {
		return (int) (Math.sin(Math.toRadians(deg)) * 256);
	}

	/**
	 * 角度 a 方向一步的 x 分量
	 */
	public static int offsetX(int a) {
		return sin(a);
	}

	/**
	 * 角度 a 方向一步的 y 分量
	 */
	public static int offsetY(int a) {
		return sin(a + 90);
	}

	/**
	 * T = (x1 - x0, y1 - y0)
	 */
	public static void setVector(int[] t, int x1, int y1, int x0, int y0) {
		t[0] = x1 - x0;
		t[1] = y1 - y0;
	}

	/**
	 * 叉积
	 */
	public static int cross(int[] a, int[] b) {
		return a[0] * b[1] - a[1] * b[0];
	}
}
