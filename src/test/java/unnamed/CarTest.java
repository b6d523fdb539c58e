/*
 * Drives a Car through a RaceCanvas frame by frame, on the bundled ring or on small maps of a
 * test's own, and checks the tiles it enters, laps, turning, spinning, lane choice and speed
 * bounds. The fields world, m and w are shared: place and frame both read m and w, so a test that
 * swaps the map must set them before calling place. place must run before frame, and world keeps
 * lap and tick across place calls within one test.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CarTest implements GameData{

    /**
     * Filled by the overridden playTune, so a test can check which tune a spin played instead of
     * reading console output.
     */
    List<Integer> tunes = new ArrayList<Integer>();
    RaceCanvas world = new RaceCanvas(){
        public void playTune(int tune, boolean loop){ tunes.add(tune); }
    };
    Car car;
    byte[] m = map;
    byte w = mapWidth;

    // Places the car as RaceCanvas.main does, on a map of the test's own when m is changed.
    void place(int x, int y, int prevX, int prevY){
        // A new car each call, but the same world, so screenState is set back to 7 here while lap
        // and tick carry over.
        car = new Car();
        car.world = world;
        car.speedLimits = speedLimits;
        car.tileX = (byte)x;
        car.tileY = (byte)y;
        car.prevTileX = (byte)prevX;
        car.prevTileY = (byte)prevY;
        car.updateTileType(m, paths, w, startX, startY, false);
        car.snapHeading();
        world.screenState = 7;
    }

    void frame(){
        // The tick advances before update, in the same order as RaceCanvas.main.
        world.tick++;
        car.update(turnPoints, m, paths, w, startX, startY);
    }

    @Test
    public void drivesRoundTheRingAndCountsLaps(){
        // The 14 road cells as x,y pairs in driving order from the start tile; entered%14*2 wraps
        // back to the first pair on each new lap.
        int[] ring = {3,0, 4,0, 4,1, 4,2, 4,3, 3,3, 2,3, 1,3, 0,3, 0,2, 0,1, 0,0, 1,0, 2,0};
        place(startX, startY, startX-1, startY);
        int entered = 0, starts = 0;
        // The tick cap ends the loop if the car stalls instead of looping forever.
        while(world.screenState == 7 && world.tick < 3000){
            // Set every frame as main does, since the acceleration may have been zeroed.
            car.acceleration = world.friction*3;
            int x = car.tileX, y = car.tileY;
            frame();
            if(car.tileX != x || car.tileY != y){
                assertEquals(ring[entered%14*2], car.tileX);
                assertEquals(ring[entered%14*2+1], car.tileY);
                // A lap is expected exactly when the start tile is entered, so starts must equal
                // world.lap after every tile change.
                if(car.tileX == startX && car.tileY == startY)starts++;
                assertEquals(starts, world.lap);
                entered++;
            }
        }
        // Three laps of 14 cells is 42 tiles entered, after which the race leaves state 7.
        assertEquals(3*14, entered);
        assertEquals(laps, world.lap);
        assertFalse(world.screenState == 7);

        // No lap at the start, up to tick 12.
        world.lap = 0;
        world.tick = 12;
        place(startX, startY, startX-1, startY);
        assertEquals(0, world.lap);
        // place runs updateTileType on the start tile, so this is expected to count a lap at tick
        // 13 but not at tick 12.
        world.tick = 13;
        place(startX, startY, startX-1, startY);
        assertEquals(1, world.lap);
    }

    @Test
    public void turnsAtTurnPointsAndSpinsWhenTooFast(){
        // Below the threshold: the plain corner at 4,0 turns right, 22.5 degrees a frame.
        place(4, 0, 3, 0);
        // 1024*60/100 is 614 in integer arithmetic, exactly the threshold, which is expected not
        // to spin.
        car.speed = speedLimits[0]*speedLimits[2]/100;
        while(car.targetHeading == 0)frame();
        assertEquals(90<<8, car.targetHeading);
        for(int i = 1; i <= 4; i++){
            // 0x1680 is 22.5<<8, so four frames give 90 degrees.
            assertEquals(0x1680*i, car.heading);
            frame();
        }
        assertEquals(0, car.state);

        // A path travelled backward turns the other way: the corner at 4,3 entered from above.
        place(4, 3, 4, 2);
        car.speed = speedLimits[0]*speedLimits[2]/100;
        while(car.targetHeading == 90<<8)frame();
        assertEquals(180<<8, car.targetHeading);
        assertEquals(4, car.tileX);

        // Above it the car spins.
        place(4, 0, 3, 0);
        // 1023 is far above the 614 threshold.
        car.speed = speedLimits[0]-1;
        int speed = car.speed;
        while(car.targetHeading == 0){
            speed = car.speed;
            frame();
        }
        assertEquals(1, car.state);
        // Expected speed is the pre-turn speed divided by three, minus friction; from 1023 that
        // would be 341-16=325.
        assertEquals(speed/3 - world.friction, car.speed);
        assertEquals(6, (int)tunes.get(0));
        // The spin lasts 13 frames: still 1 after 12, back to 0 on the 13th with the heading at
        // 90, speed 0 and a cooldown of 18.
        for(int i = 0; i < 12; i++)frame();
        assertEquals(1, car.state);
        frame();
        assertEquals(0, car.state);
        assertEquals(90<<8, car.heading);
        assertEquals(0, car.speed);
        assertEquals(18, car.cooldown);
        // With the cooldown at 18, spinOut is expected to leave the state at 0.
        car.spinOut();
        assertEquals(0, car.state);

        // A noSpinTiles corner does not spin the car.
        m = map.clone();
        // Index 4 is cell 4,0; cells hold the tile type plus one.
        m[4] = 0x1c+1;
        place(4, 0, 3, 0);
        car.speed = speedLimits[0]-1;
        while(car.targetHeading == 0)frame();
        assertEquals(0, car.state);
    }

    @Test
    public void slowedTilesTakeThreeQuartersOfTheSteps(){
        int[] types = {0x1, 0x14, 0x5, 0x1a, 0x1b, 0x1c, 0x1d, 0x1e, 0x1f, 0x20, 0x21};
        w = 3;
        for(int t : types){
            // The tile under test sits between two horizontal straights, and from speed 1024 types
            // below 0x1a are expected to move four path points a frame, the others three.
            m = new byte[]{0x2, (byte)(t+1), 0x2};
            place(1, 0, 0, 0);
            int index = car.pathIndex;
            car.speed = 1024;
            frame();
            assertEquals("type " + t, t < 0x1a ? 4 : 3, Math.abs(car.pathIndex - index));
        }
    }

    @Test
    public void entersTheNearestLaneAndDirection(){
        // From the inner lane of the top straight into the plain corner at 4,0: its inner lane,
        // forward.
        place(3, 0, 2, 0);
        // Moves the car to lane 1 before it reaches the corner; index 15 is the last point of the
        // 16-point path.
        car.changePath(paths, m, w);
        car.pathIndex = 15;
        car.tileX = 4;
        car.prevTileX = 3;
        car.updateTileType(m, paths, w, startX, startY, true);
        assertEquals(1, car.lane);
        assertEquals(1, car.direction);
        assertEquals(0, car.pathIndex);

        // From the right straight's inner lane into the corner at 4,3: its inner lane, backward.
        place(4, 2, 4, 1);
        car.tileY = 3;
        car.prevTileY = 2;
        car.updateTileType(m, paths, w, startX, startY, true);
        assertEquals(1, car.lane);
        assertEquals(-1, car.direction);
        assertEquals(15, car.pathIndex);
        assertSame(paths[4][1], car.path);

        // A crossroads follows the vertical paths when entered vertically, the horizontal ones
        // otherwise.
        m = new byte[]{0,0x5,0, 0x2,0xb,0x2, 0,0x5,0};
        w = 3;
        place(1, 1, 1, 0);
        assertEquals(4, car.tileType);
        assertSame(paths[1][car.lane], car.path);
        place(1, 1, 0, 1);
        assertEquals(1, car.tileType);
        assertSame(paths[0][car.lane], car.path);

        // A cell with no road changes nothing.
        byte[] path = car.path;
        car.tileX = 0;
        car.tileY = 0;
        car.updateTileType(m, paths, w, startX, startY, true);
        assertEquals(1, car.tileType);
        assertSame(path, car.path);
    }

    @Test
    public void changesLane(){
        place(startX, startY, startX-1, startY);
        car.pathIndex = 5;
        car.pathTimer = 1;
        frame();
        assertEquals(1, car.lane);
        assertSame(paths[0][1], car.path);
        assertEquals(5, car.pathIndex);

        world.screenState = 0;
        car.pathTimer = 1;
        frame();
        assertEquals(1, car.lane);

        // Single-lane halves of a two-tile-wide vertical road.
        m = new byte[]{0xf,0x10, 0xf,0x10, 0xf,0x10};
        w = 2;
        place(0, 1, 0, 0);
        car.pathIndex = 6;
        frame();
        car.pathTimer = 1;
        frame();
        assertEquals(1, car.tileX);
        assertEquals(0xf, car.tileType);
        assertSame(paths[7][0], car.path);
        assertEquals(6, car.pathIndex);
        assertEquals(1, car.direction);

        // A heading of 270 points up, against the path order, so direction becomes -1.
        car.heading = 270<<8;
        car.pathTimer = 1;
        frame();
        assertEquals(0, car.tileX);
        assertEquals(0xe, car.tileType);
        assertEquals(6, car.pathIndex);
        assertEquals(-1, car.direction);

        // Halves of a horizontal road: a heading of 355 is nearer 0 than 180.
        m = new byte[]{0x11,0x11,0x11, 0x12,0x12,0x12};
        w = 3;
        place(1, 0, 0, 0);
        car.heading = 355<<8;
        car.pathTimer = 1;
        frame();
        assertEquals(1, car.tileY);
        assertEquals(1, car.direction);
    }

    @Test
    public void speedStaysBetweenZeroAndTheTopSpeed(){
        place(1, 0, 0, 0);
        // 15 minus one friction step would go negative; zero is expected.
        car.speed = world.friction-1;
        car.decelerate(1);
        assertEquals(0, car.speed);

        int acceleration = world.friction*3;
        // 1024-48-1=975; one frame adds 48 and loses 16, giving 1007.
        car.speed = speedLimits[0] - acceleration - 1;
        car.acceleration = acceleration;
        frame();
        assertEquals(speedLimits[0] - world.friction - 1, car.speed);
        frame();
        assertEquals(speedLimits[0] - 2*world.friction - 1, car.speed);
    }
}
