package unnamed;

/**
 * The race that every Car runs in. The game's screen is not part of this code, so main runs a
 * race on the console.
 */
public class RaceCanvas implements GameData{

    /**
     * Frame count: main and CarTest add one before each Car.update. CarTest shows no lap is
     * counted for entering the start tile up to tick 12.
     */
    public int tick;
    // 7 while the race runs.
    public int screenState;
    // The speed a car loses every frame.
    public int friction = 16;
    public int lap;

    // For each tile type 0 to 0x28, the index of its set in paths and turnPoints.
    public byte[] pathSets = {
        0,0,0,0,1,2,3,4,5,0,0,0,0,0,6,7,
        8,9,6,0,6,0,0,0,0,0,6,2,3,4,5,7,
        0,1,0,0,0,0,0,0,0,
    };

    // The end points of a tile's two lanes, written by Car.selectPath.
    public short[][] laneEnds = new short[2][4];

    /**
     * The car is not read. Setting screenState to 8 ends the loop in main, which runs only while
     * it is 7.
     */
    public void completeLap(Car car){
        lap++;
        System.out.println("lap " + lap + " of " + laps + " at tick " + tick);
        if(lap >= laps)screenState = 8;
    }

    // Stand-in for the sound player: there is no audio device, so the tune is printed.
    public void playTune(int tune, boolean loop){
        System.out.println("tune " + tune);
    }

    // A fixed-point angle (degrees << 8) brought into 0 .. (360 << 8) - 1.
    public static int wrapAngle(int angle){
        // Java's % keeps the dividend's sign, hence the second step: -90<<8 (-23040) comes out as
        // 69120, which is 270<<8.
        angle %= 0x168<<8;
        return angle < 0 ? angle + (0x168<<8) : angle;
    }

    public static boolean isPlaceable(byte type){
        for(int i = 0; i < placeableTiles.length;i++){
            if(type == placeableTiles[i])return true;
        }
        return false;
    }

    // Whole degrees, 0 to 359, from the first point to the second; 0 is right and 90 down.
    public static int directionOf(int x1,int y1,int x2,int y2){
        // atan2 gives -180 to 180 with y growing downward. Adding 360 before % lifts the
        // negatives, so 0,0 to 0,-1 gives 270.
        return ((int)Math.round(Math.toDegrees(Math.atan2(y2-y1, x2-x1))) + 360) % 360;
    }

    public static void main(String[] args) throws Exception{
        RaceCanvas world = new RaceCanvas();
        Car car = new Car();
        car.world = world;
        car.speedLimits = speedLimits;
        // The car starts on the start tile, coming from the tile on its left.
        car.tileX = startX;
        car.tileY = startY;
        car.prevTileX = (byte)(startX-1);
        car.prevTileY = startY;
        car.updateTileType(map, paths, mapWidth, startX, startY, false);
        car.snapHeading();

        world.screenState = 7;
        // -1 matches no position key, so the first frame always prints.
        int last = -1;
        while(world.screenState == 7){
            world.tick++;
            // The accelerator is held; spinOut zeroes it.
            car.acceleration = world.friction*3;
            // Enter is the lane key, taken one at a time while no lane change is pending.
            if(car.pathTimer == 0 && System.in.available() > 0 && System.in.read() == '\n')car.pathTimer = 3;
            car.update(turnPoints, map, paths, mapWidth, startX, startY);

            // One key per tile and lane: the cell index plus lane times the cell count. For
            // example, 4,3 in lane 1 gives 4 + 15 + 20 = 39.
            int now = car.tileX + car.tileY*mapWidth + car.lane*map.length;
            if(now != last){
                System.out.println("tick " + world.tick + " tile " + car.tileX + "," + car.tileY + " lane " + car.lane
                    + " heading " + (car.heading>>8) + " speed " + car.speed + " state " + car.state);
                last = now;
            }
            // About 20 frames a second.
            Thread.sleep(50);
        }
    }
}
