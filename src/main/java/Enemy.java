/**
 * An enemy: state is 0 while it flies and 1 to 7 through its explosion.
 */
public final class Enemy extends Item{

    int health;
    int state = 0;

    public Enemy(int x, int y, int type, int health){
        super(x, y, type);
        this.health = health;
    }
}
