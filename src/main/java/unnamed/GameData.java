package unnamed;

/**
 * The game's constant data: the tile tables that every car reads and the bundled race.
 */
public interface GameData{

    // Tile types on which turning fast does not spin the car: the slow corners.
    byte[] noSpinTiles = {0x1b,0x1c,0x1d,0x1e};

    // Tile types that can be placed on the track: straights on which a car takes three quarters
    // of its steps.
    byte[] placeableTiles = {0x20,0x21};

    // paths[set][lane]: x,y points in the tile's own pixels. Both lanes of a set run the same
    // way and each end point lies on the edge the car leaves by; lane 1 is null on a single-lane
    // tile. RaceCanvas.pathSets gives each tile type its set.
    byte[][][] paths = {
        // 0 horizontal straight, left to right
        {{0,4,1,4,2,4,3,4,4,4,5,4,6,4,7,4,8,4,9,4,10,4,11,4,12,4,13,4,14,4,15,4},
         {0,11,1,11,2,11,3,11,4,11,5,11,6,11,7,11,8,11,9,11,10,11,11,11,12,11,13,11,14,11,15,11}},
        // 1 vertical straight, top to bottom
        {{4,0,4,1,4,2,4,3,4,4,4,5,4,6,4,7,4,8,4,9,4,10,4,11,4,12,4,13,4,14,4,15},
         {11,0,11,1,11,2,11,3,11,4,11,5,11,6,11,7,11,8,11,9,11,10,11,11,11,12,11,13,11,14,11,15}},
        // 2 corner from the right edge to the bottom edge
        {{15,4,14,4,13,4,12,5,11,5,10,5,9,6,8,7,7,8,6,9,5,10,5,11,5,12,4,13,4,14,4,15},
         {15,11,14,11,14,11,14,11,13,11,13,12,13,12,12,12,12,12,12,13,12,13,11,13,11,14,11,14,11,14,11,15}},
        // 3 corner from the left edge to the bottom edge
        {{0,4,1,4,2,4,3,5,4,5,5,5,6,6,7,7,8,8,9,9,10,10,10,11,10,12,11,13,11,14,11,15},
         {0,11,1,11,1,11,1,11,2,11,2,12,2,12,3,12,3,12,3,13,3,13,4,13,4,14,4,14,4,14,4,15}},
        // 4 corner from the left edge to the top edge
        {{0,11,1,11,2,11,3,10,4,10,5,10,6,9,7,8,8,7,9,6,10,5,10,4,10,3,11,2,11,1,11,0},
         {0,4,1,4,1,4,1,4,2,4,2,3,2,3,3,3,3,3,3,2,3,2,4,2,4,1,4,1,4,1,4,0}},
        // 5 corner from the right edge to the top edge
        {{15,11,14,11,13,11,12,10,11,10,10,10,9,9,8,8,7,7,6,6,5,5,5,4,5,3,4,2,4,1,4,0},
         {15,4,14,4,14,4,14,4,13,4,13,3,13,3,12,3,12,3,12,2,12,2,11,2,11,1,11,1,11,1,11,0}},
        // 6 left half of a vertical road, its lane near the right edge
        {{12,0,12,1,12,2,12,3,12,4,12,5,12,6,12,7,12,8,12,9,12,10,12,11,12,12,12,13,12,14,12,15},null},
        // 7 right half of a vertical road, its lane near the left edge
        {{3,0,3,1,3,2,3,3,3,4,3,5,3,6,3,7,3,8,3,9,3,10,3,11,3,12,3,13,3,14,3,15},null},
        // 8 top half of a horizontal road, its lane near the bottom edge
        {{0,12,1,12,2,12,3,12,4,12,5,12,6,12,7,12,8,12,9,12,10,12,11,12,12,12,13,12,14,12,15,12},null},
        // 9 bottom half of a horizontal road, its lane near the top edge
        {{0,3,1,3,2,3,3,3,4,3,5,3,6,3,7,3,8,3,9,3,10,3,11,3,12,3,13,3,14,3,15,3},null},
    };

    // turnPoints[set][lane]: pairs of {pathIndex, degrees}, signed for travel from a path's
    // first point to its last (0 degrees is right, 90 down).
    short[][][] turnPoints = {
        {null,null},
        {null,null},
        {{8,-90},{8,-90}},
        {{8,90},{8,90}},
        {{8,-90},{8,-90}},
        {{8,90},{8,90}},
        {null,null},
        {null,null},
        {null,null},
        {null,null},
    };

    // The race: a ring of corners and straights, each cell the tile type plus one, 0 for no road.
    // The top corners are plain, the bottom ones slow.
    byte mapWidth = 5;
    /**
     * Cells are indexed x + y*mapWidth, so these 20 cells form 4 rows and the corner at 4,3 is
     * map[19]. Top-left, top-right, bottom-left and bottom-right hold types 5, 6, 0x1e and 0x1d,
     * which pathSets maps to sets 2, 3, 5 and 4. The last two are in noSpinTiles. The ring has 14
     * road cells.
     */
    byte[] map = {
        0x6,0x2,0x2,0x2,0x7,
        0x5,0,0,0,0x5,
        0x5,0,0,0,0x5,
        0x1f,0x2,0x2,0x2,0x1e,
    };
    // The start tile, on the top straight.
    byte startX = 2;
    /**
     * Cell 2,0 holds type 1, a horizontal straight. CarTest counts a lap each time the car enters
     * it.
     */
    byte startY = 0;
    /**
     * completeLap ends the race once lap reaches this, so a full race is 3 times the 14 road cells
     * entered.
     */
    int laps = 3;

    // The player car: {top speed, not read, spin threshold in percent of top speed}.
    int[] speedLimits = {1024,0,60};
}
