// Stand-in for the NGA ad SDK (see NGAdController).
package cn.sirius.nga.properties;

public class NGAVideoController extends NGAdController {
    public NGAVideoController(NGAdProperties properties) {
        super(properties);
    }
}
