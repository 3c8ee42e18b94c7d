/**
 * Scene object base holding its stage, draw and update switches, a color, and an optional role
 * that updateRole forwards to.
 */
public class Entity extends Engine {

	public Stage scene;

	public boolean drawEnabled;

	public boolean updateEnabled;

	public int color;

	public Updatable myRole;

	public Entity() {
		this.scene = null;
		this.drawEnabled = true;
		this.updateEnabled = true;
		this.color = 0xFF00FF00;
		this.myRole = null;
	}

	public final void updateRole() {
		if (myRole != null) {
			myRole.update();
		}
	}

}
