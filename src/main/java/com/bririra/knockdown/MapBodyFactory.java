/*
 * Turns rectangle objects from named Tiled map layers into Box2D bodies and, for most layers, into
 * game objects that wrap those bodies. Each loader walks one layer and builds a box shape from
 * each rectangle, converting to world units by dividing by the shared static unitScale. It then
 * creates a body of a fixed or given type, attaches the shape as a density-1 fixture and disposes
 * the shape. setUnitScale has to be called before any loader, because every coordinate is divided
 * by that value.
 */
package com.bririra.knockdown;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.List;

public final class MapBodyFactory {
   /**
    * Divisor from map units to world units, shared by all loaders; it stays 0 until setUnitScale
    * is called.
    */
   private static float unitScale;

   static {
      MapBodyFactory.unitScale = 0.0f;
   }

   /**
    * Builds a box matching the rectangle, with its centre offset from the body origin, since the
    * callers create bodies at the default position. Example with unitScale 32 and a rectangle at
    * (64, 32) of 32 by 16: the centre is (80/32, 40/32) = (2.5, 1.25) and the half extents are 0.5
    * and 0.25. Width and height are returned unscaled, in map units, while the centre is in world
    * units.
    */
   private static BodyData2 buildShapeData(final RectangleMapObject rectangleMapObject) {
      final Rectangle rectangle = rectangleMapObject.getRectangle();
      final PolygonShape shape = new PolygonShape();
      final Vector2 center = new Vector2((rectangle.x + rectangle.width * 0.5f) / MapBodyFactory.unitScale, (rectangle.y + rectangle.height * 0.5f) / MapBodyFactory.unitScale);
      shape.setAsBox(rectangle.width * 0.5f / MapBodyFactory.unitScale, rectangle.height * 0.5f / MapBodyFactory.unitScale, center, 0.0f);
      final BodyData2 bodyData2 = new BodyData2();
      bodyData2.shape = shape;
      bodyData2.width = rectangle.width;
      bodyData2.height = rectangle.height;
      bodyData2.centerX = center.x;
      bodyData2.centerY = center.y;
      return bodyData2;
   }

   public static List<Debris> loadMonsters(final TiledMap map, final World world) {
      final ArrayList<Debris> list = new ArrayList<Debris>();
      // Every object in the layer must be a RectangleMapObject or the cast throws; each one
      // becomes a dynamic body wrapped in a Debris.
      for (final MapObject mapObject : map.getLayers().get("layer_monster").getObjects()) {
         final BodyData2 bodyData2 = buildShapeData((RectangleMapObject)mapObject);
         final BodyDef bodyDef = new BodyDef();
         bodyDef.type = BodyType.DynamicBody;
         final Body body = world.createBody(bodyDef);
         body.createFixture(bodyData2.shape, 1.0f);
         // The fixture keeps its own copy of the shape, so the native shape can be freed right
         // after createFixture.
         bodyData2.shape.dispose();
         list.add(new Debris(body, bodyData2.width, bodyData2.height, MapBodyFactory.unitScale));
      }
      return list;
   }

   public static List<Block> loadBuildings(final TiledMap map, final World world, final TextureRegion textureRegion) {
      final ArrayList<Block> list = new ArrayList<Block>();
      // Same steps as loadMonsters, but each Block also receives the world-unit centre and a
      // texture.
      for (final MapObject mapObject : map.getLayers().get("layer_buildings").getObjects()) {
         final BodyData2 bodyData2 = buildShapeData((RectangleMapObject)mapObject);
         final BodyDef bodyDef = new BodyDef();
         bodyDef.type = BodyType.DynamicBody;
         final Body body = world.createBody(bodyDef);
         body.createFixture(bodyData2.shape, 1.0f);
         bodyData2.shape.dispose();
         list.add(new Block(textureRegion, body, bodyData2.width, bodyData2.height, bodyData2.centerX, bodyData2.centerY, MapBodyFactory.unitScale));
      }
      return list;
   }

   public static List<MovableObject> loadLayer(final TiledMap map, final World world, final TextureRegion textureRegion, final String layerName, final BodyType bodyType) {
      final ArrayList<MovableObject> list = new ArrayList<MovableObject>();
      // A missing layer yields an empty list here, whereas the other loaders use the looked-up
      // layer directly.
      final MapLayer layer = map.getLayers().get(layerName);
      if (layer != null) {
         for (final MapObject mapObject : layer.getObjects()) {
            final RectangleMapObject rectangleMapObject = (RectangleMapObject)mapObject;
            final Rectangle rectangle = rectangleMapObject.getRectangle();
            // Optional per-object properties are read as strings. An absent or empty one leaves
            // its value at 0, and text that is not a number makes Float.valueOf throw
            // NumberFormatException. A property stored as a non-string type fails the cast.
            final String angleText = (String)rectangleMapObject.getProperties().get("sudut");
            final String rotationText = (String)rectangleMapObject.getProperties().get("rotation");
            final String lrText = (String)rectangleMapObject.getProperties().get("lr");
            final String tbText = (String)rectangleMapObject.getProperties().get("tb");
            float angle = 0.0f;
            float rotation = 0.0f;
            float lr = 0.0f;
            float tb = 0.0f;
            if (angleText != null && !angleText.isEmpty()) {
               angle = Float.valueOf(angleText);
            }
            if (rotationText != null && !rotationText.isEmpty()) {
               rotation = Float.valueOf(rotationText);
            }
            if (lrText != null && !lrText.isEmpty()) {
               lr = Float.valueOf(lrText);
            }
            if (tbText != null && !tbText.isEmpty()) {
               tb = Float.valueOf(tbText);
            }
            final PolygonShape shape = new PolygonShape();
            // Unlike buildShapeData, the box is centred on the body origin and rotated; the
            // computed centre is only recorded in bodyData2.
            final Vector2 center = new Vector2((rectangle.x + rectangle.width * 0.5f) / MapBodyFactory.unitScale, (rectangle.y + rectangle.height * 0.5f) / MapBodyFactory.unitScale);
            // the angle property is in degrees; the box is rotated in radians
            shape.setAsBox(rectangle.width * 0.5f / MapBodyFactory.unitScale, rectangle.height * 0.5f / MapBodyFactory.unitScale, new Vector2(0.0f, 0.0f), MathUtils.degreesToRadians * angle);
            final BodyData2 bodyData2 = new BodyData2();
            bodyData2.shape = shape;
            bodyData2.width = rectangle.width;
            bodyData2.height = rectangle.height;
            bodyData2.centerX = center.x;
            bodyData2.centerY = center.y;
            // The angle, rotation, lr and tb values reach the created object only through
            // bodyData2.
            bodyData2.angle = angle;
            bodyData2.rotation = rotation;
            bodyData2.lr = lr;
            bodyData2.tb = tb;
            final BodyDef bodyDef = new BodyDef();
            bodyDef.type = bodyType;
            final Body body = world.createBody(bodyDef);
            body.createFixture(bodyData2.shape, 1.0f);
            bodyData2.shape.dispose();
            final MovableObject object;
            // Only DynamicBody produces a plain MovableObject; static and kinematic types both
            // produce a FixedObject.
            if (bodyType.equals(BodyType.DynamicBody)) {
               object = new MovableObject(textureRegion, body, bodyData2);
            } else {
               object = new FixedObject(textureRegion, body, bodyData2);
            }
            list.add(object);
         }
      }
      return list;
   }

   public static void setUnitScale(final float unitScale) {
      MapBodyFactory.unitScale = unitScale;
   }

   public static List<Block> loadVisibleGround(final TiledMap map, final World world, final TextureRegion textureRegion) {
      final ArrayList<Block> list = new ArrayList<Block>();
      for (final MapObject mapObject : map.getLayers().get("layer_gnd_visible").getObjects()) {
         final BodyData2 bodyData2 = buildShapeData((RectangleMapObject)mapObject);
         final BodyDef bodyDef = new BodyDef();
         // Static bodies, unlike the dynamic ones made for the monster, building and bottle
         // layers.
         bodyDef.type = BodyType.StaticBody;
         final Body body = world.createBody(bodyDef);
         body.createFixture(bodyData2.shape, 1.0f);
         bodyData2.shape.dispose();
         list.add(new Block(textureRegion, body, bodyData2.width, bodyData2.height, bodyData2.centerX, bodyData2.centerY, MapBodyFactory.unitScale));
      }
      return list;
   }

   public static void loadGround(final TiledMap map, final World world) {
      // These bodies get no wrapper object, so after loading they are reachable only through the
      // world.
      for (final MapObject mapObject : map.getLayers().get("layer_gnd").getObjects()) {
         final BodyData2 bodyData2 = buildShapeData((RectangleMapObject)mapObject);
         final BodyDef bodyDef = new BodyDef();
         bodyDef.type = BodyType.StaticBody;
         world.createBody(bodyDef).createFixture(bodyData2.shape, 1.0f);
         bodyData2.shape.dispose();
      }
   }

   public static List<Bottle> loadBottles(final TiledMap map, final World world, final TextureRegion textureRegion) {
      final ArrayList<Bottle> list = new ArrayList<Bottle>();
      for (final MapObject mapObject : map.getLayers().get("layer_bottle").getObjects()) {
         final BodyData2 bodyData2 = buildShapeData((RectangleMapObject)mapObject);
         final BodyDef bodyDef = new BodyDef();
         bodyDef.type = BodyType.DynamicBody;
         final Body body = world.createBody(bodyDef);
         body.createFixture(bodyData2.shape, 1.0f);
         bodyData2.shape.dispose();
         // Like Debris, a Bottle receives only its map-unit size and the scale, not the centre.
         list.add(new Bottle(textureRegion, body, bodyData2.width, bodyData2.height, MapBodyFactory.unitScale));
      }
      return list;
   }
}
