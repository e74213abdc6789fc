package com.tordevio.app.navigation;

/**
 * A map tile at a zoom level: x counts columns from longitude -180 and y rows from latitude -90.
 * Tiles are equal when level, x and y are.
 */
public class Tile {
    public int level;
    public int x;
    public int y;

    public Tile() {
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Tile)) {
            return false;
        }
        Tile tile = (Tile) o;
        return level == tile.level && x == tile.x && y == tile.y;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal tiles give equal hashes. For example, level 1, x 2, y 3
        // gives (31 + 2) * 31 + 3 = 1026.
        return (level * 31 + x) * 31 + y;
    }
}
