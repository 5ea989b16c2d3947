// Stand-in for the NGA ad SDK (see NGAdController).
package cn.sirius.nga.properties;

public class NGAInsertController extends NGAdController {
    public NGAInsertController(NGAdProperties properties) {
        super(properties);
    }
}
