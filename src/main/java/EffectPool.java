import javax.microedition.lcdui.Graphics;

/**
 * A fixed pool of ten effect slots, where a null slot is free.
 */
public final class EffectPool
{
    private static Mover[] effects = new Mover[10];

	/**
	 * When every slot is taken, the shot is dropped without notice.
	 */
	public static final void addShot( Player2 player )
	{
		for( int i = 0; i < effects.length; ++i )
		{
			if( effects[i] != null ) 
				continue;
			effects[i] = new Mover( 5, player.posX, player.posY - 15, 10, player.facingLeft );
			return;
		}
	}

	public static final void addJavelin( Player2 player )
	{
		for( int i = 0; i < effects.length; ++i )
		{
			if( effects[i] != null )
				continue;
			effects[i] = new Mover( 43, player.posX, player.posY - 10, 10, player.facingLeft );

			return;
		}
	}

	public static final void updateAll()
	{
		for( int i = 0; i < effects.length; ++i )
		{
			if( effects[i] == null )
				continue;
			
			effects[i].update();
			// The slot is freed once the effect reports itself removed after its update.
			if( effects[i].removed )
				effects[i] = null;
		}
	}

	public static final void drawAll( Graphics g )
	{
		for( int i = 0; i < effects.length; ++i )
		{
			if( effects[i] == null )
				continue;
			effects[i].render( g );
		}
	}
	
	public static final boolean hitTest( Actor actor, int x, int y )
	{
		for( int i = 0; i < effects.length; ++i )
		{
			// Only kind 43 effects, as added by addJavelin, can be hit.
			if( effects[i] == null || effects[i].kind != 43 )
				continue;
			Actor effect = effects[i];
			effect.updateHitbox( );

			// Edges are inclusive. The first matching effect wins, and the actor is placed 5 below
			// its hitbox top.
			if( x <= effect.hitboxX + effect.hitboxW && x >= effect.hitboxX && y <= effect.hitboxY + effect.hitboxH && y >= effect.hitboxY )
			{
				actor.posY = effect.hitboxY + 5;
				return true;
			}
		}
		return false;
	}
	

}
