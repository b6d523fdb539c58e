/*
 * Moves one racing car along a track built from 16-pixel map tiles, where each tile type maps
 * through world.pathSets to up to two lanes of tile-local x,y path points. update runs once per
 * frame. In the normal state it advances pathIndex by speed and turns the heading at turn points.
 * When the index runs off a path's end, the car steps to the next tile, and updateTileType and
 * selectPath pick the lane and direction whose end lies closest to where the car left. Turning too
 * fast starts a timed spin state. Positions and speeds are 8.8 fixed point, headings are degrees
 * shifted left by 8, and the RaceCanvas world holds shared lane-end scratch data, friction and lap
 * handling.
 */
package unnamed;

public class Car implements GameData{

	/**
	 * 0 is normal driving and 1 is spinning, as handled by the switch in update.
	 */
	public byte state;

	/**
	 * Pixel position in 8.8 fixed point; in state 0 it is rebuilt every frame from tileX, tileY
	 * and the current path point.
	 */
	public int pixelX;
	public int pixelY;
	public byte tileX;
	public byte tileY;
	/**
	 * Tile held before the last tile change; updateTileType compares it with tileX, tileY, and
	 * selectPath uses it to place the old path's exit point in absolute pixels.
	 */
	public byte prevTileX;
	public byte prevTileY;

	/**
	 * Flat x,y pairs local to the current tile (0 to 15), so point n is path[2n], path[2n+1];
	 * pathIndex counts pairs, not bytes.
	 */
	public byte[] path;

    /**
     * direction is 1 while pathIndex rises through the path and -1 while it falls; prevPathIndex
     * is the index before the last move and brackets turn-point crossings.
     */
    public byte tileType,direction,pathIndex,prevPathIndex,pathX,pathY,prevPathX,prevPathY;
    /**
     * Degrees shifted left by 8, so 90 degrees is 23040.
     */
    public int heading,targetHeading;
    public byte lane=0;

    /**
     * 8.8 fixed point: each whole 256 moves pathIndex one point per frame.
     */
    public int speed;
    public int savedSpeed;
    public int acceleration;
    /**
     * Target heading when the spin began, restored when it ends.
     */
    public int startHeading;

    public byte frameCount;
    public byte turnFlag;

    public int[] speedLimits;

    /**
     * Both count down once per update; cooldown blocks spinOut while above zero, and pathTimer
     * reaching zero swaps lanes.
     */
    public byte cooldown;
    public byte pathTimer;

    /**
     * Counts tile entries made in state 0 when updateTileType is called with countStep set.
     */
    public int stepCount;

    public RaceCanvas world;
    
    /**
     * Map cells store type plus one, so an empty cell reads as -1. The step count and lap check
     * run before the type is validated, and a cell of -1 or above 0x28 leaves tileType, path and
     * pathIndex unchanged.
     */
    public void updateTileType(byte[] map,byte[][][] paths,byte mapWidth,byte startX, byte startY, boolean countStep){
        byte newType = (byte)(map[tileX+tileY*mapWidth]-1);

        if(state == 0 && countStep)stepCount++;

        if(tileX == startX && tileY == startY && world.tick > 12)world.completeLap(this);

        // Types 0x29 and 0x2a are driven as type 0x04.
        if(newType == 0x29 || newType == 0x2a)newType = 0x04;


        if(newType == -1 || newType > 0x28) return;

        // moveDir: 3 when x fell, 2 when x rose, 1 when y fell, 0 when y rose, 4 when the tile did
        // not change; an x change takes priority.
        int moveDir = -1;
        if(tileX < prevTileX)moveDir = 3;
        else if(tileX > prevTileX) moveDir = 2;

        if(moveDir == -1){
            if(tileY < prevTileY)moveDir = 1;
            else if(tileY > prevTileY)moveDir = 0;
        }

        if(moveDir == -1)moveDir = 4;

        // Types 0xa and 0xb resolve by travel: entered horizontally they act as 0x1, otherwise as
        // 0x4, including when the tile did not change.
        if(newType == 0xa || newType == 0xb){
            if(moveDir != 2 && moveDir != 3)newType = 0x4;
            else newType = 0x1;
        }

        this.tileType = newType;
        
        selectPath(newType, (byte)moveDir, paths);
        // Makes the next turn-point check measure crossings from the new path's entry index, not
        // the old path's.
        prevPathIndex = pathIndex;
    }

    /**
     * Timers tick first, so a pathTimer reaching zero swaps lane before this frame's movement, and
     * only while world.screenState is 7.
     */
    public void update(short[][][] turnPoints,byte[] map,byte[][][] paths,byte mapWidth,byte startX, byte startY){
        
        frameCount++;

        if(cooldown > 0)cooldown--;

        if(pathTimer > 0){
            pathTimer--;
            if(pathTimer == 0 && state == 0){
                if(world.screenState == 7){
                    changePath(paths,map,mapWidth);
                }
            }
        }

        switch(this.state){
            case 0:
            //normal

                try{
                    prevPathX = pathX;
                    prevPathY = pathY;
                    // prevPathX, prevPathY keep the previous point so the spin state can derive a
                    // slide direction.
                    pathX = path[pathIndex*2];
                    pathY = path[1+pathIndex*2];
                }catch(Exception e){

                }
                // For tile (3,2) at point (8,4), pixelX is (48+8)*256 = 14336 and pixelY is
                // (32+4)*256 = 9216.
                this.pixelX = (this.tileX*16 << 8) + (pathX<<8);
                this.pixelY = (this.tileY*16 << 8) + (pathY<<8);

                // turnPoints holds, per path set and lane, pairs of (path index, degrees). A pair
                // fires when the last move crossed its index in travel direction, and its degrees
                // are added to targetHeading, negated when driving backwards.
                if(turnPoints[world.pathSets[this.tileType]][this.lane] != null){
                    for(int j = 0; j < turnPoints[world.pathSets[this.tileType]][this.lane].length;j+=2){
                       
                        short checkIndex = turnPoints[world.pathSets[this.tileType]][this.lane][j];
                        if((this.direction == 1 && prevPathIndex < checkIndex && pathIndex >= checkIndex) || (this.direction == -1 && pathIndex <= checkIndex && prevPathIndex > checkIndex)){
                                
                            int add = (turnPoints[world.pathSets[this.tileType]][this.lane][j+1]<<8)*this.direction;
                            this.targetHeading += add;

                            this.targetHeading = RaceCanvas.wrapAngle(this.targetHeading);

                        }
                    }
                }

                // Speed as a percentage of speedLimits[0]; turning above speedLimits[2] percent
                // causes a spin unless the tile is in noSpinTiles.
                int speedPercent = (this.speed * 100)/speedLimits[0];

                // A spin needs a pending turn: a car already on its target heading never spins,
                // whatever its speed.
                if(this.heading != this.targetHeading && speedPercent > speedLimits[2]){
                    boolean spin = true;
                    for(int i = 0; i < GameData.noSpinTiles.length;i++){
                        if(this.tileType == GameData.noSpinTiles[i]){
                            spin = false;
                        }
                    }
                    if(spin)
                    {
                        world.playTune(6,false);
                        spinOut();
                    }
                }

                turnTowardTarget();
                // Saved before the move so the next frame's turn-point check sees which indices
                // this move passed.
                prevPathIndex = pathIndex;

                int moveFactor;

                // Placeable tiles and types 0x1a to 0x1f use three quarters of speed. Speed 512
                // moves 2 points on a normal tile but 384>>8 = 1 here. Because >> floors, a
                // backward move rounds away from zero: -384>>8 is -2.
                if(RaceCanvas.isPlaceable(this.tileType) || this.tileType == 0x1a || this.tileType == 0x1c || this.tileType == 0x1d || this.tileType == 0x1f || this.tileType == 0x1b || this.tileType == 0x1e){
                    moveFactor = this.direction * (speed-speed/4) >> 8;
                }
                else{
                    moveFactor = this.direction * speed >> 8;
                }

                pathIndex += moveFactor;


                // Repeats because the overflow carried onto a new tile can run past that tile's
                // short path as well; each pass moves one tile.
                boolean insideTile = false;
                while(!insideTile){


                    if((pathIndex < 0 || pathIndex > (path.length/2)-1))
                    {
                        boolean valid = false;
                        // Points run past the end, e.g. index 18 on a 16-point path (last index
                        // 15) gives 3.
                        byte overflow = pathIndex < 0 ? (byte)(-pathIndex) : (byte)(pathIndex - ((path.length/2)-1));

                        // The path's exit point in travel direction lies on a tile edge and picks
                        // the neighbour: x 15 is right, x 0 is left, y 0 is up, anything else is
                        // down.
                        byte exitX,exitY;
                        if(this.direction == 1){
                            exitX = path[path.length-2];
                            exitY = path[path.length-1];
                        }
                        else{
                            exitX = path[0];
                            exitY = path[1];
                        }
                                        			

                        // Must be saved before updateTileType, since selectPath measures from the
                        // old path's exit in prevTile coordinates.
                        prevTileX = tileX;
                        prevTileY = tileY;

                        if(exitX == 15)tileX++;
                        else if(exitX == 0)tileX--;
                        else if(exitY == 0)tileY--;
                        else tileY++;
                        
                        byte oldType = tileType;
                        updateTileType(map, paths, mapWidth, startX, startY, true);
                                            
                        boolean oldNotSlowed = !(oldType == 0x1a || oldType == 0x1c || oldType == 0x1d || oldType == 0x1f || oldType == 0x1b || oldType == 0x1e);
							
                        // Heading snaps to the new path unless the car moves from a slowed tile type onto
                        // a placeable one.
                        if(!RaceCanvas.isPlaceable(this.tileType) || oldNotSlowed) snapHeading();

                        // selectPath reset pathIndex to the new path's entry and may have flipped
                        // direction, so the leftover points are applied from there in the new
                        // direction.
                        pathIndex += overflow*this.direction;
                    }
                    else insideTile = true;
                }

                // Acceleration stops once it would reach speedLimits[0]; decelerate then always
                // takes off world.friction, so the net gain is acceleration minus that amount.
                if(this.acceleration != 0 && this.speed < this.speedLimits[0] - this.acceleration)this.speed += this.acceleration;
                decelerate(1);          
			          
            break;
            case 1:
            //spinning

                int moveX,moveY;

                // The sign of the last path step gives the slide on each axis: x rising from
                // prevPathX gives +1, falling gives -1, unchanged gives 0.
                int xDiff = ((prevPathX - path[pathIndex*2])<<8);
                int yDiff = ((prevPathY - path[pathIndex*2+1])<<8);

                if(xDiff != 0){
                    if(xDiff < 0)xDiff = 1;
                    else xDiff = -1;
                }

                if(yDiff != 0){
                    if(yDiff < 0)yDiff = 1;
                    else yDiff = -1;
                }

                // The target is always 2880 (11.25 degrees) ahead while turnTowardTarget steps
                // 22.5 degrees, so the car rotates 22.5 degrees every spinning frame.
                this.targetHeading = RaceCanvas.wrapAngle(this.heading + 2880);

                // Slides by speed in 8.8 units per frame while pathIndex stays put; state 0
                // rebuilds pixelX and pixelY from the path, so the offset is dropped once the spin
                // ends.
                pixelX += xDiff*this.speed;
                pixelY += yDiff*this.speed;

                turnTowardTarget();

                // spinOut zeroed frameCount and update increments it first, so the spin ends when
                // it reaches 13. The car then restarts from rest facing startHeading and cannot
                // spin again for 18 frames.
                if(frameCount > 12){
                    this.state = 0;
                    cooldown = 18;
                    this.heading = this.targetHeading = startHeading;
                    this.speed = 0;
                    
                }

				decelerate(1);          

            break;
        }
    }
    
    /**
     * Swaps to the tile's other lane and keeps pathIndex. If that lane is null, tile types 0xe,
     * 0x12, 0x14, 0x1a, 0xf, 0x1f, 0x10 and 0x11 push the car one tile in a fixed direction onto
     * the neighbour's lane 0, at the point nearest its pixel position.
     */
    public void changePath(byte[][][] paths,byte[] map,byte mapWidth){
            int newLane = lane == 0 ? 1:0;

            byte[] newPath = paths[world.pathSets[tileType]][newLane];
            
            if(newPath != null){
                path = newPath;
                lane = (byte)newLane;
            }
            else{

                int tileMoveX = 0,tileMoveY = 0;
                boolean pathFound =false;

                switch(tileType){
                    case 0xe:
                    case 0x12:
                    case 0x14:
                    case 0x1a:
                    tileMoveX = 1;
                    
                    pathFound = true;
                    break;
                    case 0xf:
                    case 0x1f:
                    tileMoveX = -1;
                    
                    pathFound = true;
                    break;
                    case 0x10:
                    tileMoveY = 1;
                    
                    pathFound = true;
                    break;
                    case 0x11:
                    tileMoveY = -1;
                    
                    pathFound = true;
                    break;
                }

                if(pathFound){
                    // Whole-pixel position, comparable with absolute path points.
                    short oldX = (short)(pixelX>>8);
                    short oldY = (short)(pixelY>>8);

                    prevTileX = tileX;
                    prevTileY = tileY;

                    tileX += tileMoveX;
                    tileY += tileMoveY;

                    tileType = (byte)(map[tileX+tileY*mapWidth]-1);

                    path = paths[world.pathSets[tileType]][0];

                    pathIndex = findNearestIndex(path, oldX, oldY, tileX, tileY);

                    // Clamped to 1 through the second-last index so both neighbours exist for the
                    // two directionOf calls.
                    if(pathIndex == 0)pathIndex++;
                    
                    if(pathIndex >= (path.length/2)-1){
                        pathIndex--;
                    }

                    prevPathIndex = pathIndex;

                    int dir1 = RaceCanvas.directionOf(path[pathIndex*2],path[pathIndex*2+1],path[(pathIndex+1)*2],path[(pathIndex+1)*2+1]);
                    int dir2 = RaceCanvas.directionOf(path[pathIndex*2],path[pathIndex*2+1],path[(pathIndex-1)*2],path[(pathIndex-1)*2+1]);

                    // The direction of travel is whichever neighbour points closer to the current
                    // heading in whole degrees, the short way round the circle.
                    int gap1 = Math.abs((heading>>8)-dir1), gap2 = Math.abs((heading>>8)-dir2);
                    // E.g. heading 350, dir1 10, dir2 190: gaps 340 and 160 reduce to 20 and 160,
                    // so direction becomes 1.
                    if(Math.min(gap1, 360-gap1) < Math.min(gap2, 360-gap2)){
                        direction = 1;
                    }
                    else{
                        direction = -1;
                    }

                }

            }

            // Keeps pathIndex inside a shorter path; a 20-byte path allows index 9 at most.
            if(pathIndex*2 > path.length-2){
                pathIndex = (byte)((path.length-2)/2);
            }
    }

	/**
	 * Does nothing while spinning or while cooldown is above zero. Otherwise it keeps the old
	 * speed in savedSpeed, cuts speed to a third (300 becomes 100), stops acceleration and records
	 * targetHeading for recovery.
	 */
	public void spinOut(){
		if(this.state != 1 && cooldown<=0){
			savedSpeed = speed;
			frameCount = 0;
			speed /= 3;
			acceleration = 0;
			startHeading = targetHeading;
			this.state = 1;
		}
	}

    /**
     * Steps a fixed 0x1680 (22.5 degrees) toward targetHeading whatever the gap, then wraps the
     * result.
     */
    public void turnTowardTarget(){
		if(this.targetHeading != this.heading){
			int gap = Math.abs(this.heading - this.targetHeading);

			int move = this.heading > this.targetHeading ? -1:1;
			// turn the short way round the circle
			if(gap > 0xB4<<8)move = -move;
						
			if(move > 0) this.heading += 0x1680;
			else this.heading -= 0x1680;

			this.heading = RaceCanvas.wrapAngle(this.heading);
		}

    }
    
    /**
     * Speed below friction times factor is clamped to 0 instead of going negative.
     */
    public void decelerate(int factor){
		if(this.speed >= this.world.friction*factor)this.speed -= this.world.friction*factor;
		else this.speed = 0;
    }
    
    /**
     * Reads the old path and direction to find the exit point, so it must run before either
     * changes. The exit point is compared with the start and end of both lanes on the new tile,
     * and the nearest endpoint sets lane, direction and pathIndex.
     */
    public void selectPath(byte newType,byte newDir, byte[][][] paths)
	{
		if(this.path == null) this.path = paths[world.pathSets[newType]][lane];
		byte xCoord;
		byte yCoord;
		
		byte set = world.pathSets[newType];
				
		if(direction == 1){
			xCoord = path[path.length-2];
			yCoord = path[path.length-1];
		}
		else{
			xCoord = path[0];
			yCoord = path[1];
		}
		
		int exitX = xCoord + prevTileX*16;
		int exitY = yCoord + prevTileY*16;
		
		byte i = 0;
		
		while(i < 2){

			byte[][] lanes = paths[set];
			// A missing lane 1 gets endpoints at 10000 so it never wins; squared distances near
			// 2e8 still fit in an int.
			if(i == 1 && lanes[1] == null){
				world.laneEnds[i][0] = 10000;
				world.laneEnds[i][1] = 10000;
				world.laneEnds[i][2] = 10000;
				world.laneEnds[i][3] = 10000;
			}
			else{
				// world.laneEnds is shared scratch holding, per lane, start x,y then end x,y in
				// absolute pixels of the new tile.
				world.laneEnds[i][0] = (short)(lanes[i][0] + this.tileX*16);
				world.laneEnds[i][1] = (short)(lanes[i][1] + this.tileY*16);
				world.laneEnds[i][2] = (short)(lanes[i][lanes[i].length-2] + this.tileX*16);
				world.laneEnds[i][3] = (short)(lanes[i][lanes[i].length-1] + this.tileY*16);
			}
			i++;
		}
		
		int distance0 = distanceSquared(exitX,exitY,world.laneEnds[0][0],world.laneEnds[0][1]);
		int distance1 = distanceSquared(exitX,exitY,world.laneEnds[1][0],world.laneEnds[1][1]);
		
		int distance2 = distanceSquared(exitX,exitY,world.laneEnds[0][2],world.laneEnds[0][3]);
		int distance3 = distanceSquared(exitX,exitY,world.laneEnds[1][2],world.laneEnds[1][3]);
		
		// E.g. leaving tile (2,0) at (15,8) gives exit (47,8); a lane 0 starting at (0,8) on tile
		// (3,0) sits at (48,8), distance 1, so it is entered forward. Comparisons are strict, so
		// on a tie no branch runs and lane and direction keep their old values.
		if(distance0 < distance1 && distance0 < distance2 && distance0 < distance3)
		{
			this.lane = 0;
			direction = 1;
		}
		else if(distance1 < distance2 && distance1 < distance0 && distance1 < distance3)
		{
			this.lane = 1;
			direction = 1;
		}
		else if(distance2 < distance0 && distance2 < distance1 && distance2 < distance3)
		{
			this.lane = 0;
			direction = -1;
		}
		else if(distance3 < distance0 && distance3 < distance1 && distance3 < distance2)
		{
			this.lane = 1;
			direction = -1;
		}
		
		path = paths[set][this.lane];
		
		if(direction == 1)pathIndex = 0;
		else pathIndex = (byte)((path.length-2)/2);
	}
    
    

	/**
	 * Squared distance orders points like true distance without a square root.
	 */
	public static int distanceSquared(int x1,int y1,int x2,int y2){
		int dx = Math.abs(x1-x2);
		int dy = Math.abs(y1 - y2);
		return dx*dx + dy*dy;
	}

    /**
     * Sets heading and targetHeading together to the first segment in travel direction, so there
     * is no gradual turn. Forward uses points 0 to 1; backward uses the last point to the
     * second-last.
     */
    public void snapHeading(){
		int dir;

        if(path == null) return;

		if(direction == 1){
			dir = RaceCanvas.directionOf(path[0],path[1],path[2],path[3]);
		}
		else{
			
			int max = path.length-1;	
			dir = RaceCanvas.directionOf(path[max-1],path[max],path[max-3],path[max-2]);
		}

		this.targetHeading = this.heading = (dir<<8);

	}

	/**
	 * Path points are made absolute by the tile offset. The scan starts at 1 and keeps the earlier
	 * index on ties, so 0 is returned only when no point beats 9999999.
	 */
	public static byte findNearestIndex(byte[] path,short x, short y, byte tileX, byte tileY){
			
		byte result = 0;
		int leastDistance = 9999999;
		int offsetX = tileX*16;
		int offsetY = tileY*16;
			
		for(byte i = 1; i < path.length/2;i++) {
			int checkDistance = distanceSquared(x,y,path[i*2]+offsetX,path[i*2+1] + offsetY);
			if(checkDistance < leastDistance){ 
				leastDistance = checkDistance;
				result = i;
			}
		}
		
		return result;
	}

}
