/*
 * Drives one enemy or boss per instance. Each update runs a type-specific decision step that picks
 * the next state from the horizontal distance to the player. It then runs a state step that turns
 * the state into per-tick offsets, hit checks and timers, moves the enemy where the map allows,
 * and advances its sprite. setState is the one place that swaps the sprite for a state and facing,
 * and entering state 4 pays out coins, drops, boxes, progress and healing through the shared
 * GameStage instance. setType and loadAnimations must run before the first update, because sprite
 * names and ranges depend on the type and update reads the current sprite without null checks;
 * other game code feeds in damage, stun, slow and hit counts through the public setters.
 */
package app.game;

import app.screens.GameStage;
import app.graphics.BitmapHolder;
import app.graphics.Renderer;
import game.core.Config;
import java.util.Random;
import app.sprite.AnimatedSprite;

// direction 2 faces left, 3 faces right
public final class EnemyAi extends Actor
{
	/**
	 * hitLanded marks a hit for the player's hit tally, enraged queues type 20's second attack,
	 * and slowed caps walking at 1 pixel per tick while slowTimer runs.
	 */
	private boolean hitLanded, enraged, slowed;
	/**
	 * Tick counters are tested with a post-increment, so a test such as idleCounter++ > 20 first
	 * succeeds on the 22nd call after a reset.
	 */
	private int dropKind, stunTimer, holdCounter, slowTimer, hurtCounter, rageCounter, attackCounter, deathCounter, idleCounter;
	private boolean charging, glowing;
	/**
	 * healthBarWidth is the target boss bar width; displayedBarWidth is the width shown, which
	 * shrinks toward it.
	 */
	private int rollResult, healthBarWidth, displayedBarWidth, rushCounter;
	private AnimatedSprite animation;
	/**
	 * offsetX and offsetY are this tick's movement in pixels, applied in update only when the map
	 * allows it.
	 */
	private int offsetY, offsetX, type, subState, healAmount;
	/**
	 * state drives the state step in update and subState drives the per-type AI; setState always
	 * writes both.
	 */
	private int state = 0;
	private Random random = new Random();
	/**
	 * Defaults kept by types that loadAnimations does not list.
	 */
	private int nearRange = 30, farRange = 200;
	private boolean ready = true;
	/**
	 * Attack sprite slots used by bosses in state 2; animIndex holds the one currently chosen, and
	 * hitPlayer picks boss damage from it.
	 */
	private int[] attackIds = {5, 7, 9};
	private boolean canStrike = true, rising = false;
	private int hitCount = 0;
	private boolean rushing = false;
	/**
	 * Eighteen left/right pairs, indexed by the slot numbers chosen in setState.
	 */
	private AnimatedSprite[] animations = new AnimatedSprite[36];
	private int animIndex = attackIds[0];


	/**
	 * Picks the sprite for state s and facing d, and rewinds it to its first frame. Odd slots hold
	 * the direction 2 version, and direction 3 uses the even slot just below. Nothing happens when
	 * neither value changes. Callers usually assign direction before calling, which leaves only a
	 * state change able to trigger it.
	 */
	private void setState(byte d, byte s) 
	{
		if(d != direction || s != state)
		{
			direction = d;
			state = s;
			subState = s;
			int anim = 1;
			switch(s)
			{
			case 0:
				anim = 1;
				break;
			case 1:
				anim = 3;
				break;
			// Boss types take their state 2 sprite from animIndex, which their AI sets to an entry
			// of attackIds just before entering the state.
			case 2:
				if(type == 20 || type == 21 || type == 22 || type == 23)
					anim = animIndex;
				else
					anim = 5;
				break;
			case 3:
				if(type == 20)
					anim = 11;
				else if(type == 21)
					anim = 13;
				else if(type == 22)
					anim = 17;
				else if(type == 23)
					anim = 11;
				else
					anim = 7;
				break;		
			case 4:
				if(type == 20)
					anim = 13;
				else if(type == 21)
					anim = 15;
				else if(type == 22)
					anim = 19;					
				else
					anim = 9;
				break;
			case 5:
				anim = 31;
				break;
			case 6:
				anim = 35;
				break;
			case 7:
				if(type == 21)
					anim = 13;
				else if(type == 23)
					anim = 1;
				else if(type == 20)
					anim = 11;
				else if(type == 22)
					anim = 17;
				else
					anim = 7;
				break;	
			case 8:
				if(type == 22)
					anim = 15;
				else
					anim = 9;
				break;
			case 9:
				anim = 11;
				break;		
			case 10:
				if(type == 22)
					anim = 13;
				else
					anim = 9;
				break;
			}
			// Example: state 3 for type 21 selects slot 13, and facing right turns it into 12.
			if(direction == 3)
				anim -=1;
			// dying: spawn effects, maybe drop an item and reward the player
			if(s == 4)
			{
				// Clears the boss bar at once; draw also writes 0 while the state stays 4.
				GameStage.instance.setBossBarWidth(0);
				// nextInt(100) gives 0..99, so roll <= 30 covers 31 of 100 values.
				int roll = Math.abs(random.nextInt(100));
				// Bosses always make three addCoin calls, one with 2 and two with 1, each after
				// setting a spawn position. Other types make one call only on the roll below.
				if(type == 20 || type == 21  || type == 22 || type == 23)//bosses
				{
					GameStage.instance.setSpawnX(direction == 2 ? x + 30 : x - 30);
					GameStage.instance.setSpawnY(y - 16);
					GameStage.instance.addCoin(2);
					GameStage.instance.player.setVanishing();
					for(int i = 0; i < 2; i++)
					{
						GameStage.instance.setSpawnX(direction == 2 ? x + 10 + i*10 : x - 10 + i*10);
						GameStage.instance.setSpawnY(y - 16);
						GameStage.instance.addCoin(1);
						GameStage.instance.player.setVanishing();
					}
				}
				else if(roll <= 30)
				{
					GameStage.instance.setSpawnX(direction == 2 ? x + 10 : x - 10);
					GameStage.instance.setSpawnY(y - 16);
					GameStage.instance.addCoin(1);
					GameStage.instance.player.setVanishing();
				}
				// Bosses drop an item on rolls 0 to 5 (6 in 100) and other types on rolls 81 to 90
				// (10 in 100). A dropKind of 17 or more never drops.
				if(dropKind < 17)
				{
					roll = Math.abs(random.nextInt(100));
					BitmapHolder[] icons = GameStage.instance.getPropIcons();
					if(type == 20 || type == 21  || type == 22 || type == 23)
					{	
						if(roll <= 5)
						{	
							Missile mis;
							// Drop kinds 4 to 9 share icons[4]. Every other kind below 17 indexes
							// icons by kind, so the array needs an entry for each of those.
							if(dropKind >= 4 && dropKind <= 9)
								mis = new Missile(dropKind,icons[4],x,y);
							else
								mis = new Missile(dropKind,icons[dropKind],x,y);
							GameStage.instance.map.addObject(mis);
						}
					}
					else
					{	
						if(roll > 80 && roll <= 90)
						{	
							Missile mis;
							if(dropKind >= 4 && dropKind <= 9)
								mis = new Missile(dropKind,icons[4],x,y);
							else
								mis = new Missile(dropKind,icons[dropKind],x,y);
							GameStage.instance.map.addObject(mis);
						}
					}
				}
				// Type 23 ends the stage through requestExit; the other three bosses mark the boss
				// as beaten on the player instead.
				if(type == 20 || type == 21  || type == 22 || type == 23)
				{
					if(type == 23)
						GameStage.instance.requestExit();
					else
						GameStage.instance.player.setBossDefeated();
				}
				// Type 9 kills do not raise the progress counter, so they never trigger the boxes
				// below.
				if(type != 9)
				{
					GameStage.instance.player.setProgress(GameStage.instance.player.getProgress() + 1);
					int combo = GameStage.instance.player.getProgress();
					int boxRoll = Math.abs(random.nextInt(100));
					// Boxes come only at exactly 5, 15 and 25 combos, with the coin count rising
					// 3, 5, 8.
					switch(combo)
					{
					case 5:
						int propType = GameStage.instance.map.getDropPropA();
						int chance = GameStage.instance.map.getDropChanceA();
						if(propType < 17)
						{
							// When the drop chance is below the roll, the prop type becomes 16
							// (gold); for example, chance 40 and roll 70 give 16. A prop type of
							// 17 or more adds no box.
							if(chance < boxRoll)
								propType = 16;
							GameStage.instance.map.addObject(new Box(propType,3, x));
						}
						break;
					case 15:
						propType = GameStage.instance.map.getDropPropB();
						chance = GameStage.instance.map.getDropChanceB();
						if(propType < 17)
						{
							if(chance < boxRoll)
								propType = 16;
							GameStage.instance.map.addObject(new Box(propType,5,x));
						}
						break;
					case 25:
						propType = GameStage.instance.map.getDropPropC();
						chance = GameStage.instance.map.getDropChanceC();
						if(propType < 17)
						{
							if(chance < boxRoll)
								propType = 16;
							GameStage.instance.map.addObject(new Box(propType,8,x));
						}
						break;		
					
					}
				}
				// Each death heals the player by healAmount.
				GameStage.instance.player.setHealth(GameStage.instance.player.getHealth() + healAmount);
			}
			// If this state has no sprite loaded, the previous sprite stays and is still rewound
			// below.
			if(animations[anim] != null)
				animation = animations[anim];
			if(animation != null)
			{
				// Steps the sprite until its frame index wraps back to 0, so every new state
				// starts on its first frame.
				while(animation.getCurrentAnim() != 0)
					animation.advance();
				return;
			}	
		}
	}

	/**
	 * Shared AI for types 5, 7 and 8. While standing, it checks every 22nd tick: attack if within
	 * nearRange, otherwise walk toward the player if within farRange. While walking, it runs
	 * tryAttack every tick, so the walk lasts until the player is close or movement is blocked.
	 */
	private void updatePassive()
	{
		switch(subState)
		{
		case 0:
			if(idleCounter++ > 20)
			{
				idleCounter = 0;
				if(!tryAttack())
					tryApproach();
			}
			break;
		case 1:
		{
			tryAttack();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Shared AI for types 2, 3, 4, 6 and 10. Walking starts only when the gap is below farRange
	 * and stops only when it is above, so with farRange 150 a gap of exactly 150 neither starts
	 * nor stops a walk. After an attack's last frame, the enemy turns to the player and stands.
	 */
	private void updateChaser()
	{
		int distance = Math.abs(x - GameStage.instance.player.getX());
		int playerX = GameStage.instance.player.getX();
		switch(subState)
		{
		case 0:
			if(distance <= nearRange)
			{
				if(idleCounter++ > 20)
				{
					idleCounter = 0;
					direction = (byte) (playerX < x ? 2 : 3);
					setState(direction, (byte) 2);
				}
				break;
			}
			if(distance < farRange)
			{
				if(type == 1 || type == 8)
					offsetY = -5;
				direction = (byte) (playerX < x ? 2 : 3);
				setState(direction, (byte) 1);
			}
			break;
		case 1:
			if(distance <= nearRange)
			{
				setState(direction, (byte) 0);
				break;
			}
			if(distance > farRange)
				setState(direction, (byte) 0);
			break;
		case 2:
			if(animation.isLastAnim())
			{
				direction = (byte) (playerX < x ? 2 : 3);
				changeState((byte) 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Within nearRange it zeroes offsetX, faces the player and attacks, returning true. Positive
	 * dx means the player is to the left, which gives direction 2.
	 */
	private boolean tryAttack()
	{
		boolean result;
		if(Math.abs(x - GameStage.instance.player.getX()) <= nearRange)
		{
			int dx = x - GameStage.instance.player.getX();
			offsetX = 0;
			direction = (byte) (dx > 0 ? 2 : 3);
			changeState((byte) 2);
			result = true;
		}
		else
			result = false;
		return result;
	}

	/**
	 * Returns true only when it starts a walk, which happens when the gap is above nearRange and
	 * at most farRange. Beyond farRange both offsets are cleared. Within nearRange it returns
	 * false and changes nothing.
	 */
	private boolean tryApproach()
	{
		boolean result;
		if(Math.abs(x - GameStage.instance.player.getX()) <= nearRange)
			result = false;
		else if(Math.abs(x - GameStage.instance.player.getX()) <= farRange)
		{
			direction = (byte) (x - GameStage.instance.player.getX() > 0 ? 2 : 3);
			if(type == 1)
				offsetY = -3;
			setState(direction, (byte) 1);
			result = true;
		}
		else
		{
			offsetY = 0;
			offsetX = 0;
			result = false;
		}
		return result;
	}

	// bosses deal a fixed damage depending on the current attack
	private void hitPlayer()
	{
		// Non-boss types use the damage inherited from the actor. For bosses the attack sprite
		// decides; for example, type 22 deals 180 with animIndex 5, 150 with 7 and 240 with 9. Any
		// result of 0 or less is raised to 1.
		int damage = this.damage;
		if(type == 20 || type == 21 || type == 22 || type == 23)
		{
			switch(type)
			{
			case 20:
				if(attackIds[0] == animIndex)
				{
					damage = 20;
					break;
				}
				damage = 100;
				break;
			case 21:
				if(attackIds[0] == animIndex)
				{
					damage = 140;
					break;
				}
				damage = 180;
				break;
			case 22:
				if(attackIds[0] == animIndex)
				{
					damage = 180;
					break;
				}
				if(attackIds[1] == animIndex)
				{
					damage = 150;
					break;
				}
				damage = 240;
				break;
			case 23:
				if(attackIds[0] == animIndex)
				{
					damage = 240;
					break;
				}
				if(attackIds[1] == animIndex)
				{
					damage = 200;
					break;
				}
				damage = 320;
				break;
			default:
				damage = 0;
				break;
			}
		}
		if(damage <= 0)
			damage = 1;
		// The caller sets hitLanded just before this call, so each landed hit adds one to the
		// player's hit tally and clears the flag.
		if(hitLanded)
		{
			hitLanded = false;
			GameStage.instance.player.setHitsTaken(GameStage.instance.player.getHitsTaken() + 1);
		}
		// Interrupts the player's movement and attack and puts it into state 2, with this enemy's
		// facing as the hit direction, before the damage is applied.
		GameStage.instance.player.stopMoving();
		GameStage.instance.player.stopAttacking();
		GameStage.instance.player.phase = 0;
		GameStage.instance.player.changeState((byte) 2);
		GameStage.instance.player.setHitDirection(direction);
		GameStage.instance.player.takeDamage(damage);
	}

	@Override
	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * Runs once per tick in three phases: the type's decision step, the state step, then movement,
	 * clamping and sprite advance. setState keeps state and subState equal, so a change made in
	 * the first phase already drives the second phase in the same tick.
	 */
	@Override
	public final void update(int key, int touchX, int touchY)
	{
		// slowTimer counts down in frame delay units, and slowed stays on until it reaches 0 or
		// below. If slowDown is called while the timer is already 0, the next tick clears slowed.
		if(slowTimer > 0)
			slowTimer -= GameStage.instance.canvas.frameDelay;
		else if(slowed)
			slowed = false;
		switch(type)
		{
		// Type 1 has its own copy of the passive step without the walking check. Once walking, it
		// keeps going until movement is blocked, which returns it to state 0.
		case 1:
			switch(subState)
			{
			case 0:
				if(idleCounter++ > 20)
				{
					idleCounter = 0;
					if(!tryAttack())
						tryApproach();
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			updateChaser();
			break;
		case 3:
			updateChaser();
			break;
		case 4:
			updateChaser();
			break;
		case 5:
			updatePassive();
			break;
		case 6:
			updateChaser();
			break;
		case 7:
			updatePassive();
			break;
		case 8:
			updatePassive();
			break;
		case 9:
		{
			// Type 9 does not track the player's side. It attacks with its current facing, walks
			// with direction 2, and the state step moves it 5 pixels left per tick. canStrike
			// limits it to one hit, since nothing in this class sets it back to true.
			int distance = Math.abs(x - GameStage.instance.player.getX());
			switch(subState)
			{
			case 0:
				if(distance <= nearRange)
				{
					setState(direction, (byte) 2);
					break;
				}
				if(distance <= farRange)
					setState((byte) 2, (byte) 1);
				break;
			case 1:
				if(distance < nearRange && canStrike)
					setState(direction, (byte) 2);
				break;
			case 2:
				if(animation.isLastAnim())
				{
					// rising makes the walking step lift it 3 pixels per tick until y is above
					// groundY.
					rising = true;
					setState((byte) 2, (byte) 1);
				}
				break;
			default:
				break;
			}
			break;
		}
		case 10:
			updateChaser();
			break;
		case 20:
		{
			// Type 20 alternates two attacks. Close in, it waits 22 ticks and uses attack 5.
			// Twelve ticks later it rests in state 8 for 52 ticks, then stands enraged, and 12
			// ticks after that it uses attack 7, which returns it to standing after 12 ticks.
			int distance = Math.abs(x - GameStage.instance.player.getX());
			int playerX = GameStage.instance.player.getX();
			switch(subState)
			{
			case 0:
				if(enraged)
				{
					if(idleCounter++ > 10)
					{
						animIndex = attackIds[1];
						direction = (byte) (playerX < x ? 2 : 3);
						idleCounter = 0;
						setState(direction, (byte) 2);
						enraged = false;
					}
					break;
				}
				if(distance <= nearRange)
				{
					if(idleCounter++ > 20)
					{
						idleCounter = 0;
						animIndex = attackIds[0];
						direction = (byte) (playerX < x ? 2 : 3);
						setState(direction, (byte) 2);
					}
					break;
				}
				if(distance < farRange)
				{
					direction = (byte) (playerX < x ? 2 : 3);
					setState(direction, (byte) 1);
				}
				break;
			case 1:
				if(distance <= nearRange)
				{
					setState(direction, (byte) 0);
					break;
				}
				if(distance > farRange)
					setState(direction, (byte) 0);
				break;
			case 2:
				if(attackCounter++ > 10)
				{
					if(animIndex == 7)
						setState(direction, (byte) 0);
					else
						setState(direction, (byte) 8);
					attackCounter = 0;
				}
				break;
			case 8:
				if(rageCounter++ > 50)
				{
					animIndex = attackIds[1];
					direction = (byte) (playerX < x ? 2 : 3);
					enraged = true;
					changeState((byte) 0);
					glowing = false;
					rageCounter = 0;
				}
				break;
			default:
				break;
			}
			break;
		}
		case 21:
		{
			// Type 21 draws a fresh roll every tick and clears charging, which only the two hold
			// phases below set again. Between 150 and 500 it walks in. Between 90 and 150 it waits
			// about 32 ticks, then 80 of 100 rolls start the state 10 charge-up and the rest walk.
			int distance = Math.abs(x - GameStage.instance.player.getX());
			int playerX = GameStage.instance.player.getX();
			int playerDirection = GameStage.instance.player.getDirection();
			int roll = Math.abs(random.nextInt(100));
			charging = false;
			switch(subState)
			{
			case 0:
				if(distance < farRange && distance > nearRange)
				{
					direction = (byte) (playerX < x ? 2 : 3);
					setState(direction, (byte) 1);
					break;
				}
				if(distance <= nearRange && distance > 90)
				{
					if(idleCounter++ > 30)
					{
						idleCounter = 0;
						direction = (byte) (playerX < x ? 2 : 3);
						if(roll < 80)
						{
							changeState((byte) 10);
							break;
						}
						direction = (byte) (playerX < x ? 2 : 3);
						setState(direction, (byte) 1);
					}
					break;
				}
				// The counter advances only while the player is within 90, because && skips the
				// increment otherwise.
				if(distance <= 90 && idleCounter++ > 30)
				{
					idleCounter = 0;
					direction = (byte) (playerX < x ? 2 : 3);
					animIndex = attackIds[0];
					setState(direction, (byte) 2);
				}
				break;
			case 1:
				if(distance < nearRange && distance > 90)
				{
					if(idleCounter++ > 20)
					{
						idleCounter = 0;
						direction = (byte) (playerX < x ? 2 : 3);
						if(roll < 80)
							setState(direction, (byte) 10);
					}
					break;
				}
				if(distance <= 90)
				{
					idleCounter = 0;
					direction = (byte) (playerX < x ? 2 : 3);
					setState(direction, (byte) 2);
				}
				break;
			case 2:
				// Attack 7 does not play through. The sprite is held with advanceOnce and charging
				// stays true for 52 ticks, then the boss enters state 9 with attack 5 selected.
				if(animIndex == 7)
				{
					animation.advanceOnce();
					charging = true;
					if(holdCounter++ > 50)
					{
						holdCounter = 0;
						animIndex = attackIds[0];
						direction = (byte) (playerX < x ? 2 : 3);
						setPosition(x, y);
						setState(direction, (byte) 9);
					}
					break;
				}
				if(animation.isLastAnim())
					setState(direction, (byte) 0);
				break;
			case 3:
				// After the hurt sprite ends with hitCount at 5 or more, 70 of 100 rolls go to the
				// charge-up with attack 7 and the rest to attack 5.
				if(animation.isLastAnim() && hitCount >= 5)
				{
					hitCount = 0;
					if(roll < 70)
					{
						animIndex = attackIds[1];
						direction = (byte) (playerX < x ? 2 : 3);
						setState(direction, (byte) 10);
						break;
					}
					animIndex = attackIds[0];
					direction = (byte) (playerX < x ? 2 : 3);
					setState(direction, (byte) 2);
				}
				break;
			case 9:
				if(animation.isLastAnim())
				{
					direction = (byte) (playerX < x ? 2 : 3);
					setState(direction, (byte) 0);
				}
				break;
			case 10:
			{
				// After 32 ticks the boss moves to 30 pixels from the player: to the left when the
				// player's direction is 2, otherwise to the right. It then starts attack 7, which
				// enters the hold above.
				animation.advanceOnce();
				charging = true;
				if(holdCounter++ > 30)
				{
					holdCounter = 0;
					direction = (byte) (playerX < x ? 2 : 3);
					animIndex = attackIds[1];
					setPosition(playerDirection == 2 ? playerX - 30 : playerX + 30, y);
					setState(direction, (byte) 2);
				}
				break;
			}
			default:
				break;
			}
			// Type 21 advances its sprite here instead of at the end of update, except during
			// attack 7 and state 10, where the holds above step it.
			if(animation != null && animIndex != 7 && state != 10)
				animation.advance();
			break;
		}
		case 22:
		{
			// Type 22 works in bands: 150 to 300 walk, 110 to 150 ranged attack, 80 to 110 walk,
			// and 80 or less melee with attack 5. The ranged band acts about every 32 ticks.
			int distance = Math.abs(x - GameStage.instance.player.getX());
			int playerX = GameStage.instance.player.getX();
			int roll = Math.abs(random.nextInt(100));
			switch(subState)
			{
			case 0:
				if(distance < farRange && distance > 150)
				{
					direction = (byte) (playerX < x ? 2 : 3);
					setState(direction, (byte) 1);
					break;
				}
				if(distance <= 150 && distance > 110)
				{
					if(idleCounter++ > 30)
					{
						// The threshold is 40 percent of maxHealth. Example: maxHealth 500 gives
						// 500 - 300 = 200, so health 199 qualifies and 200 does not.
						if(health < maxHealth - maxHealth * 0.6 && roll < 50)
						{
							direction = (byte) (playerX < x ? 2 : 3);
							setState(direction, (byte) 9);
						}
						else
						{
							idleCounter = 0;
							direction = (byte) (playerX < x ? 2 : 3);
							animIndex = attackIds[1];
							setState(direction, (byte) 2);
						}
					}
					break;
				}
				if(distance <= 110 && distance > 80)
				{
					direction = (byte) (playerX < x ? 2 : 3);
					setState(direction, (byte) 1);
					break;
				}
				if(distance <= 80 && idleCounter++ > 30)
				{
					idleCounter = 0;
					direction = (byte) (playerX < x ? 2 : 3);
					animIndex = attackIds[0];
					setState(direction, (byte) 2);
				}
				break;
			case 1:
				if(distance < farRange && distance > 150)
				{
					direction = (byte) (playerX < x ? 2 : 3);
					setState(direction, (byte) 1);
					break;
				}
				if(distance <= 150 && distance > 110)
				{
					if(idleCounter++ > 30)
					{
						if(roll < 70)
						{
							idleCounter = 0;
							direction = (byte) (playerX < x ? 2 : 3);
							animIndex = attackIds[1];
							setState(direction, (byte) 2);
						}
						else
						{
							direction = (byte) (playerX < x ? 2 : 3);
							setState(direction, (byte) 1);
						}
					}
					break;
				}
				if(distance <= 110 && distance > 80)
				{
					direction = (byte) (playerX < x ? 2 : 3);
					setState(direction, (byte) 1);
					break;
				}
				if(distance <= 80)
				{
					if(idleCounter++ > 30)
					{
						idleCounter = 0;
						direction = (byte) (playerX < x ? 2 : 3);
						animIndex = attackIds[0];
						setState(direction, (byte) 2);
					}
					break;
				}
				// Reached only at or beyond farRange, where the boss stops walking.
				direction = (byte) (playerX < x ? 2 : 3);
				setState(direction, (byte) 0);
				break;
			case 2:
				if(animation.isLastAnim())
				{
					// Attack 7 is the ranged one: its last frame spawns a projectile 10 pixels
					// ahead with damage 20, owned by this boss.
					if(animIndex == attackIds[1])
					{
						direction = (byte) (playerX < x ? 2 : 3);
						Boss projectile = new Boss(7, direction, direction == 2 ? x - 10 : x + 10, y, this);
						projectile.setDamage(20);
						GameStage.instance.map.addObject(projectile);
						setState(direction, (byte) 0);
					}
					else if(animIndex == attackIds[0])
					{
						direction = (byte) (playerX < x ? 2 : 3);
						setState(direction, (byte) 0);
					}
				}
				// Attack 9 ends by time rather than by frame. Seventeen ticks in, the boss enters
				// state 10, and that sprite's last frame leads into a 72-tick rest in state 8.
				if(animIndex == attackIds[2] && attackCounter++ > 15)
				{
					attackCounter = 0;
					direction = (byte) (playerX < x ? 2 : 3);
					setState(direction, (byte) 10);
				}
				break;
			case 3:
				if(animation.isLastAnim())
				{
					if(hitCount >= 3)
					{
						hitCount = 0;
						direction = (byte) (playerX < x ? 2 : 3);
						setState(direction, (byte) 9);
					}
					idleCounter = 0;
				}
				break;
			case 8:
				if(rageCounter++ > 70)
				{
					rageCounter = 0;
					glowing = false;
					changeState((byte) 0);
				}
				break;
			case 9:
				if(animation.isLastAnim())
				{
					direction = (byte) (playerX < x ? 2 : 3);
					animIndex = attackIds[2];
					// This lunge offset survives the state 2 step, which leaves offsetX alone only
					// for type 22 with attack 9.
					if(type == 22 && animIndex == attackIds[2])
					{
						if(direction == 2)
							offsetX = -10;
						else
							offsetX = 10;
					}
					setState(direction, (byte) 2);
				}
				break;
			case 10:
				if(animation.isLastAnim())
				{
					direction = (byte) (playerX < x ? 2 : 3);
					setState(direction, (byte) 8);
				}
				break;
			default:
				break;
			}
			break;
		}
		case 23:
		{
			// Type 23 adds a rush. Once attack 9 starts, rushing blocks new standing decisions for
			// 52 ticks unless stopRushing clears it first. Bands are 200 to 300 walk, 110 to 200
			// rush on 60 of 100 rolls, 50 to 110 attack or walk, and 50 or less melee with attack
			// 5.
			int distance = Math.abs(x - GameStage.instance.player.getX());
			int playerX = GameStage.instance.player.getX();
			int roll = Math.abs(random.nextInt(100));
			switch(subState)
			{
			case 0:
				if(rushing && rushCounter++ > 50)
					rushing = false;
				if(!rushing)
				{
					rushCounter = 0;
					if(distance < farRange && distance > 200)
					{
						direction = (byte) (playerX < x ? 2 : 3);
						setState(direction, (byte) 1);
					}
					else if(distance <= 200 && distance > 110)
					{
						if(idleCounter++ > 30)
						{
							idleCounter = 0;
							direction = (byte) (playerX < x ? 2 : 3);
							// rollResult keeps this roll for the walking step, which chooses
							// between rushing and walking without rolling again.
							rollResult = roll;
							if(roll < 60)
							{
								animIndex = attackIds[2];
								rushing = true;
								setState(direction, (byte) 2);
							}
							else
								setState(direction, (byte) 1);
						}
					}
					else if(distance <= 110 && distance > 50)
					{
						if(idleCounter++ > 30)
						{
							idleCounter = 0;
							// Below 30 percent health the mid-range attack is 7, otherwise it is
							// 9. Example: maxHealth 1000 gives 1000 - 700 = 300, so health 299
							// uses attack 7.
							if(health < maxHealth - maxHealth * 0.7)
							{
								if(roll < 50)
								{
									direction = (byte) (playerX < x ? 2 : 3);
									animIndex = attackIds[1];
									setState(direction, (byte) 2);
								}
								else
								{
									direction = (byte) (playerX < x ? 2 : 3);
									setState(direction, (byte) 1);
								}
							}
							else if(roll < 50)
							{
								direction = (byte) (playerX < x ? 2 : 3);
								animIndex = attackIds[2];
								setState(direction, (byte) 2);
							}
							else
							{
								direction = (byte) (playerX < x ? 2 : 3);
								setState(direction, (byte) 1);
							}
						}
					}
					else if(distance <= 50 && idleCounter++ > 30)
					{
						idleCounter = 0;
						direction = (byte) (playerX < x ? 2 : 3);
						animIndex = attackIds[0];
						setState(direction, (byte) 2);
					}
				}
				break;
			case 1:
				if(distance < farRange && distance > 150)
				{
					direction = (byte) (playerX < x ? 2 : 3);
					setState(direction, (byte) 1);
					break;
				}
				if(distance <= 150 && distance > 110)
				{
					// rollResult starts at 0, so before any roll has been stored this band always
					// rushes.
					if(rollResult < 60)
					{
						idleCounter = 0;
						direction = (byte) (playerX < x ? 2 : 3);
						rushing = true;
						animIndex = attackIds[2];
						setState(direction, (byte) 2);
						break;
					}
					direction = (byte) (playerX < x ? 2 : 3);
					setState(direction, (byte) 1);
					break;
				}
				if(distance <= 110 && distance > 50)
				{
					direction = (byte) (playerX < x ? 2 : 3);
					setState(direction, (byte) 1);
					break;
				}
				if(distance <= 50)
				{
					idleCounter = 0;
					direction = (byte) (playerX < x ? 2 : 3);
					animIndex = attackIds[0];
					setState(direction, (byte) 2);
					break;
				}
				direction = (byte) (playerX < x ? 2 : 3);
				setState(direction, (byte) 0);
				break;
			case 2:
				if(animation.isLastAnim())
				{
					if(animIndex == attackIds[2])
					{
						direction = (byte) (playerX < x ? 2 : 3);
						// The last frame of attack 9 launches a projectile 30 pixels ahead at y +
						// 40, with damage 20.
						Boss projectile = new Boss(1, direction, direction == 2 ? x - 30 : x + 30, y + 40, this);
						projectile.setDamage(20);
						GameStage.instance.map.addObject(projectile);
						setState(direction, (byte) 0);
					}
					else
					{
						direction = (byte) (playerX < x ? 2 : 3);
						setState(direction, (byte) 0);
					}
				}
				break;
			case 3:
				// After three hits and the end of the hurt sprite, the boss answers with attack 7
				// and ends any rush.
				if(animation.isLastAnim() && hitCount >= 3)
				{
					hitCount = 0;
					direction = (byte) (playerX < x ? 2 : 3);
					animIndex = attackIds[1];
					rushing = false;
					setState(direction, (byte) 2);
				}
				break;
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
		// The state step turns the current state, possibly changed above in this same tick, into
		// offsets, hit checks and timers.
		switch(state)
		{
		case 0:
			offsetX = 0;
			break;
		case 1:
			// Walking speeds per tick are 3 for types 1 and 3, 1 for type 4, 4 for types 7, 20, 21
			// and 23, and 2 for the rest including 22. Types 9 and 13 use the vertical rules below
			// instead.
			switch(type)
			{
			case 1:
				if(direction == 2)
				{
					offsetX = -3;
					break;
				}
				offsetX = 3;
				break;
			case 3:
				if(direction == 2)
				{
					offsetX = -3;
					break;
				}
				offsetX = 3;
				break;
			case 4:
				if(direction == 2)
				{
					offsetX = -1;
					break;
				}
				offsetX = 1;
				break;
			case 7:
				if(direction == 2)
				{
					offsetX = -4;
					break;
				}
				offsetX = 4;
				break;
			case 9:
				offsetX = -5;
				if(rising)
				{
					if(y >= groundY)
						offsetY = -3;
					else
					{
						offsetY = 0;
						rising = false;
					}
				}
				break;
			case 13:
				// Type 13 climbs 3 pixels per tick until y reaches the player's floor minus 60.
				if(y > GameStage.instance.player.getFloorY() - 60)
				{
					offsetY = -3;
					break;
				}
				offsetY = 0;
				break;
			case 20:
				if(direction == 2)
				{
					offsetX = -4;
					break;
				}
				offsetX = 4;
				break;
			case 21:
				if(direction == 2)
				{
					offsetX = -4;
					break;
				}
				offsetX = 4;
				break;
			case 23:
				if(direction == 2)
				{
					offsetX = -4;
					break;
				}
				offsetX = 4;
				break;
			default:
				if(direction == 2)
				{
					offsetX = -2;
					break;
				}
				offsetX = 2;
				break;
			}
			break;
		case 2:
		{
			// Type 9 dives 8 pixels per tick while it is more than 50 pixels above the player.
			int playerY = GameStage.instance.player.getY();
			if(type == 9)
			{
				if(y < playerY - 50)
					offsetY = 8;
				else
					offsetY = 0;
			}
			else if(type == 20 && animIndex == attackIds[0])
			{
				if(direction == 2)
					offsetX = -10;
				else
					offsetX = 10;
			}
			else if(type != 22 || animIndex != attackIds[2])
				offsetX = 0;
			// Ordinary types leave the attack at its last frame, and type 9 returns to walking.
			// Bosses end their attacks in their own step above. No hit check runs on the last
			// frame.
			if(animation.isLastAnim())
			{
				if(type != 20 && type != 21 && type != 22 && type != 23)
				{
					if(type != 9)
					{
						changeState((byte) 0);
						break;
					}
					changeState((byte) 1);
				}
				break;
			}
			int playerX = GameStage.instance.player.getX();
			// The hit box is relative to the enemy's position. It is 60 by 80, starting 30 left of
			// the player's x and 80 above the player's y; for type 3 it is 90 wide and starts 30
			// or 60 left depending on facing. No hit lands while the player is in state 7, dodging
			// or invincible.
			if((type == 3 ? animation.collides(playerX - (direction == 2 ? 30 : 60) - x, playerY - 80 - y, 90, 80)
					: animation.collides(playerX - 30 - x, playerY - 80 - y, 60, 80)) && GameStage.instance.player.state != 7
					&& !GameStage.instance.player.isDodging() && !GameStage.instance.player.isInvincible())
			{
				// Only type 9 checks canStrike here; other types have no such check.
				if(type != 9)
				{
					hitLanded = true;
					hitPlayer();
					break;
				}
				if(type == 9 && canStrike)
				{
					offsetY = 0;
					hitLanded = true;
					hitPlayer();
					canStrike = false;
				}
			}
			break;
		}
		// Hurt: the enemy holds still and is not ready for 12 ticks, then dies if health is gone,
		// or otherwise returns to walking (type 9) or standing. The dying path skips the glow
		// reset.
		case 3:
		{
			offsetX = 0;
			offsetY = 0;
			ready = false;
			animation.advanceOnce();
			if(hurtCounter++ > 10)
			{
				hurtCounter = 0;
				ready = true;
				if(health <= 0)
				{
					ready = false;
					changeState((byte) 4);
					break;
				}
				if(type == 9)
					changeState((byte) 1);
				else
					changeState((byte) 0);
				glowing = false;
			}
			break;
		}
		// Dying: the enemy drops 15 pixels per tick while the map allows a 1-pixel step down, and
		// after 12 ticks removes itself from the map.
		case 4:
		{
			if(GameStage.instance.map.canMove(x, y, 1, 1))
				setPosition(x, y + 15);
			animation.advanceOnce();
			if(deathCounter++ > 10)
			{
				offsetY = 0;
				deathCounter = 0;
				ready = true;
				GameStage.instance.map.removeEffect(this);
			}
			break;
		}
		case 5:
			offsetY = 0;
			offsetX = 0;
			break;
		// Stun lasts until stunTimer runs out in frame delay units. If health is gone, the later
		// check wins, because changeState(4) runs after any changeState(0).
		case 7:
		{
			offsetY = 0;
			offsetX = 0;
			glowing = false;
			animation.advanceOnce();
			if(stunTimer > 0)
				stunTimer -= GameStage.instance.canvas.frameDelay;
			else
				changeState((byte) 0);
			if(health <= 0)
				changeState((byte) 4);
			break;
		}
		case 8:
			if(health <= 0)
				changeState((byte) 4);
			offsetX = 0;
			break;
		case 10:
			offsetX = 0;
			break;
		default:
			break;
		}
		// ready is false only while hurt or dying; the dying step sets it true just before
		// removal.
		if(state != 4 && state != 3)
			ready = true;
		// canMove direction codes are 0 up, 1 down, 2 left and 3 right, each with the step size in
		// pixels. A type 9 moving left is never checked and is removed once x reaches -5 or less.
		boolean canMove = true;
		if(offsetX != 0)
		{
			if(offsetX < 0)
			{
				if(type != 9)
					canMove = GameStage.instance.map.canMove(x, y, -offsetX, 2);
			}
			else
				canMove = GameStage.instance.map.canMove(x, y, offsetX, 3);
		}
		if(offsetY != 0)
		{
			if(offsetY < 0)
				canMove &= GameStage.instance.map.canMove(x, y, -offsetY, 0);
			else
				canMove &= GameStage.instance.map.canMove(x, y, offsetY, 1);
		}
		// Other types are pushed back inside the map: x at or below 25 becomes 30, and x at or
		// above width - 5 becomes width - 20. With width 800, x 796 becomes 780.
		if(type != 9)
		{
			if(x <= 25)
				x = 30;
			else if(x >= GameStage.instance.map.getPixelWidth() - 5)
				x = GameStage.instance.map.getPixelWidth() - 20;
		}
		else if(x <= -5)
			GameStage.instance.map.removeEffect(this);
		// Slowed walking moves 1 pixel per tick; the collision check above used the full walking
		// offset.
		if(slowed && state == 1)
		{
			if(direction == 2)
				offsetX = -1;
			else
				offsetX = 1;
		}
		// Blocked movement cancels both offsets and returns the enemy to standing, except while
		// hurt or dying and for type 13.
		if(canMove)
			setPosition(x += offsetX, y += offsetY);
		else if(state != 4 && state != 3 && type != 13)
		{
			offsetY = 0;
			offsetX = 0;
			changeState((byte) 0);
		}
		// Gravity for type 1: offsetY grows by 1 per tick while the map allows that fall. Once it
		// would pass 5, it is held at 5 and horizontal movement stops.
		if(type == 1 && GameStage.instance.map.canMove(x, y, offsetY + 1, 1))
		{
			offsetY++;
			if(offsetY > 5)
			{
				offsetX = 0;
				offsetY = 5;
			}
		}
		// Hurt, dying and stunned states step their sprite with advanceOnce above, and type 21
		// advances inside its own AI, so they are left out here.
		if(animation != null && state != 3 && state != 4 && state != 7 && type != 21)
			animation.advance();
		super.update(key, touchX, touchY);
	}

	/**
	 * Draws the sprite 8 pixels below y, then the shared glow, the freeze icon while stunned, and
	 * for bosses on a boss map the health bar width sent to the stage.
	 */
	@Override
	public final void draw(Renderer renderer, int viewX, int viewY)
	{
		if(animation != null)
			animation.draw(x - viewX, y - viewY + 8, renderer);
		if(glowing)
		{
			// The glow sprite is shared through GameStage; this enemy stops drawing it once the
			// sprite's frame index reaches 3.
			if(GameStage.instance.getGlowSprite().getCurrentAnim() == 3)
				glowing = false;
			GameStage.instance.getGlowSprite().draw(x - viewX, y - 20, renderer);
			GameStage.instance.getGlowSprite().advance();
		}
		if(state == 7 && GameStage.instance.getFreezeIcon() != null)
			renderer.drawImage(GameStage.instance.getFreezeIcon(), x - viewX, GameStage.instance.player.groundY + 15, 33);
		// bosses show a health bar that shrinks gradually
		if(GameStage.instance.map.isBoss() && (type == 20 || type == 21 || type == 22 || type == 23))
		{
			// Multiplying before dividing keeps precision in integer math. For example, screenWidth
			// 200, health 300 and maxHealth 1000 give 60.
			healthBarWidth = Config.screenWidth * health / maxHealth;
			// The shown width shrinks by 10 per frame while the target is above 100, otherwise by
			// 5, and jumps up at once when the target is larger. Example: shown 62 with target 60
			// gives 57, and the next frame snaps it to 60.
			if(healthBarWidth < displayedBarWidth)
			{
				if(healthBarWidth > 100)
					displayedBarWidth -= 10;
				else
					displayedBarWidth -= 5;
			}
			else
				displayedBarWidth = healthBarWidth;
			if(state == 4)
				GameStage.instance.setBossBarWidth(0);
			else
				GameStage.instance.setBossBarWidth(displayedBarWidth);
		}
		super.draw(renderer, viewX, viewY);
	}

	/**
	 * Keeps the current facing, so the sprite changes only when s differs from state.
	 */
	@Override
	public final void changeState(byte s)
	{
		setState(direction, s);
	}

	// states 3, 7 and 8 end the enemy once health is gone
	public final void takeDamage(int damage)
	{
		// Health may drop below 0; no state change happens here.
		health -= damage;
	}

	/**
	 * Must run after setType, because sprite names r<type>_<slot> and the ranges depend on the
	 * type. Each odd slot is loaded through loadMirrored with the even slot passed in, and if only
	 * the odd one exists it is mirrored into the even slot. The enemy starts on slot 1, the
	 * standing sprite for direction 2.
	 */
	public final void loadAnimations()
	{
		for(int i = 0; i < animations.length; i += 2)
		{
			animations[i] = AnimatedSprite.load("r" + type + "_" + i);
			animations[i + 1] = AnimatedSprite.loadMirrored("r" + type + "_" + (i + 1), animations[i]);
			// only one facing exists: mirror it for the other
			if(animations[i] == null && animations[i + 1] != null)
				animations[i] = AnimatedSprite.mirror(animations[i + 1]);
		}
		switch(type)
		{
		case 1:
			nearRange = 50;
			farRange = 150;
			break;
		case 2:
			nearRange = 50;
			farRange = 150;
			break;
		case 3:
			nearRange = 60;
			farRange = 150;
			break;
		case 4:
			nearRange = 30;
			farRange = 150;
			break;
		case 5:
			nearRange = 50;
			farRange = 150;
			break;
		case 6:
			nearRange = 60;
			farRange = 150;
			break;
		case 7:
			nearRange = 30;
			farRange = 150;
			break;
		case 8:
			farRange = 150;
			nearRange = 30;
			break;
		case 9:
			farRange = 120;
			nearRange = 80;
			break;
		case 10:
			farRange = 220;
			nearRange = 50;
			break;
		case 20:
			farRange = 500;
			nearRange = 150;
			break;
		case 21:
			farRange = 500;
			nearRange = 150;
			break;
		case 22:
			farRange = 300;
			nearRange = 80;
			break;
		case 23:
			farRange = 300;
			nearRange = 80;
			break;
		default:
			break;
		}
		animation = animations[1];
	}

	public final int getType()
	{
		return type;
	}

	public final void setHealAmount(int healAmount)
	{
		this.healAmount = healAmount;
	}

	public final void setType(int type)
	{
		this.type = type;
	}

	/**
	 * False while hurt or dying, true otherwise.
	 */
	public final boolean isReady()
	{
		return ready;
	}

	public final int getState()
	{
		return state;
	}

	/**
	 * Counted down in state 7 by the canvas frame delay.
	 */
	public final void setStunTimer(int time)
	{
		stunTimer = time;
	}

	public final void slowDown()
	{
		slowed = true;
	}

	/**
	 * Bosses 21, 22 and 23 react in state 3 once this reaches 5, 3 and 3, and reset it to 0 when
	 * they do.
	 */
	public final void setHitCount(int count)
	{
		hitCount = count;
	}

	/**
	 * 3000 frame-delay units; it only slows walking together with slowDown.
	 */
	public final void startSlowTimer()
	{
		slowTimer = 3000;
	}

	/**
	 * Kinds 4 to 9 share one icon, and 17 or above disables item drops on death.
	 */
	public final void setDropKind(int dropKind)
	{
		this.dropKind = dropKind;
	}

	/**
	 * True only on ticks when type 21 holds attack 7 or its state 10 charge-up.
	 */
	public final boolean isCharging()
	{
		return charging;
	}

	public final int getHitCount()
	{
		return hitCount;
	}

	/**
	 * Returns the array itself; its entries are the boss attack slots that callers compare with
	 * getAnimIndex.
	 */
	public final int[] getAttackIds()
	{
		return attackIds;
	}

	public final int getAnimIndex()
	{
		return animIndex;
	}

	/**
	 * Lets type 23 decide again on its next standing tick instead of waiting out the rush.
	 */
	public final void stopRushing()
	{
		rushing = false;
	}

	/**
	 * draw clears it once the shared glow sprite reaches frame 3; the hurt, stun and rest states
	 * also clear it.
	 */
	public final void startGlow()
	{
		glowing = true;
	}
}
