public class Entity extends Engine {

	public Scene screen;

	public boolean IsVisible;

	public boolean IsEnabled;

	public int color;

	public Updatable myRole;

	public Entity() {
		this.hashCode();
		this.screen = null;
		this.IsVisible = true;
		this.IsEnabled = true;
		this.color = 0xFF00FF00;
		this.myRole = null;
	}

	public final void updateRole() {
		if (myRole != null) {
			myRole.update();
		}
	}

}
