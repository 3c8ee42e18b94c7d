/**
 * 每帧更新的角色
 */
public interface Updatable {

	/**
	 * Advances the implementer by one step.
	 */
	public void update();
}
