import javax.microedition.lcdui.Graphics;

/**
 * Movie Scene - Plays the intro sequence and then shows the main menu
 */
public class ScreenP00_Movie extends Scene2 {
	// Animation phases
	private int phase = 0;        // Current animation phase (0 = first part, 1 = second part)
	
	// Timers for animation control
	public int timer = 0;         // Frame timer for animation sequencing
	public int fadeColor = 0;     // Background color used to clear the screen
	
	// Scene graphics
	public Bitmap scene;          // Movie scene bitmap
	public Sprite animation;      // Movie animation sprite

	/**
	 * Constructor - Initializes the movie scene
	 */
	public ScreenP00_Movie() {
		// Set initial scene state
		Scene2.sceneReady = true;
		Scene2.sceneInteractive = true;
		Scene2.isActive = true;
		initView();
	}

	/**
	 * Initializes the movie scene graphics and animation
	 */
	public final void initView() {
		// Load movie scene bitmap
		this.scene = MapLoader.loadMovieBitmap();
		
		// Load movie animation sprite
		this.animation = MapLoader.createMovieSprite(this.scene);
		
		// Reset animation state
		this.phase = 0;
		this.animation.setFrame(this.phase, 0);
		this.timer = 0;
		this.fadeColor = 0x000000;
	}

	/**
	 * Updates the movie scene animation and handles phase transitions
	 */
	public final void update() {
		switch (this.phase) {
			case 0:
				// Phase 0: first part of the intro
				if (this.timer++ > 10) {
					this.fadeColor = 0x0271e0;  // Switch background color
					
					// Check if current animation frame has ended
					if (this.animation.nextFrameEnded()) {
						// Transition to phase 1
						this.phase = 1;
						this.animation.setFrame(this.phase, 0);
						this.timer = 0;
						this.fadeColor = 0x000000;
					}
				}
				break;
				
			case 1:
				// Phase 1: second part of the intro
				if (this.timer++ > 10) {
					this.fadeColor = 0x0271e0;  // Switch background color
					
					// When animation frame ends, transition to menu
					if (this.animation.nextFrameEnded() && !Scene2.isTransitioning()) {
						requestScene("ScreenP00_Menu");
					}
				}
				break;
		}
	}

	/**
	 * Renders the movie scene
	 * @param graphics Graphics context for drawing
	 */
	public final void paint(Graphics graphics) {
		// Clear screen with current background color
		clearScreen(graphics, this.fadeColor);
		
		// Draw animation after initial delay
		if (this.timer > 10) {
			// Draw animation with vertical scroll effect
			this.animation.draw(graphics,
					-10,                    // x position (slightly off-screen left)
					-(this.timer - 10) * 2 - 20);  // y position with scroll effect
		}
	}

	public final void enter() {
	}

	public final void exit() {
	}
}
