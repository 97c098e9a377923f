/*
 * Static builders and parsers for the sync calls. Each builder sets a servant ("info" or "sync")
 * and a function name, puts named parameters and encodes. Each parser decodes with
 * SyncConfig.encoding and reads named fields, passing a fresh instance to get. Every IOException
 * is printed and swallowed: builders then return null, and parsers go on to read fields anyway.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class ProtocolMessages {
   private static ProtocolMessages INSTANCE = new ProtocolMessages();

   /**
    * The three parameters travel under the names "phonetype", "userinfo" and "vecclient".
    */
   public static byte[] buildUpdateRequest(PhoneType phoneType, UserInfo userInfo, Vector clientInfo) {
      BaseRequest req = new BaseRequest();
      byte[] ps = null;
      req.setServant("info");
      req.setFunc("getUpdates");

      try {
         req.put("phonetype", phoneType);
         req.put("userinfo", userInfo);
         req.put("vecclient", clientInfo);
         ps = req.encode();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return ps;
   }

   public static ServerUpdateInfo parseUpdateInfo(byte[] data) {
      ServerUpdateInfo updateInfo = new ServerUpdateInfo();
      BaseRequest response;
      (response = new BaseRequest()).setEncoding(SyncConfig.encoding);

      try {
         response.decode(data);
      } catch (IOException e) {
         e.printStackTrace();
      }

      // get runs even after a failed decode; the fresh ServerUpdateInfo is what it is given for
      // "updateinfo".
      updateInfo = (ServerUpdateInfo)response.get(updateInfo, "updateinfo");
      return updateInfo;
   }

   public static byte[] buildLoginRequest(LoginRequest loginRequest) {
      BaseRequest req = new BaseRequest();
      byte[] ps = null;
      req.setServant("sync");
      req.setFunc("login");

      try {
         req.put("req", loginRequest);
         ps = req.encode();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return ps;
   }

   public static LoginResponse parseResponse(byte[] data) {
      LoginResponse loginResponse = new LoginResponse();
      BaseRequest response;
      (response = new BaseRequest()).setEncoding(SyncConfig.encoding);

      try {
         response.decode(data);
      } catch (IOException e) {
         e.printStackTrace();
      }

      loginResponse = (LoginResponse)response.get(loginResponse, "resp");
      return loginResponse;
   }

   public static byte[] buildInitRequest(ClientInfo clientInfo) {
      BaseRequest req;
      (req = new BaseRequest()).setServant("sync");
      req.setFunc("init");
      byte[] ps = null;

      try {
         req.put("cinfo", clientInfo);
         ps = req.encode();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return ps;
   }

   public static Hashtable parseServerInfo(byte[] data) {
      ServerInfo serverInfo = new ServerInfo();
      BaseRequest response;
      (response = new BaseRequest()).setEncoding(SyncConfig.encoding);

      try {
         response.decode(data);
      } catch (IOException e) {
         e.printStackTrace();
      }

      ServerInfo info = (ServerInfo)response.get(serverInfo, "sinfo");
      // The unnamed "" entry carries an Integer result beside "sinfo". Hashtable rejects null
      // values, so a null from either get makes put throw NullPointerException.
      Integer intInfo = (Integer)response.get(new Integer(0), "");
      Hashtable info1;
      (info1 = new Hashtable()).put("serverInfo", info);
      info1.put("result", intInfo);
      return info1;
   }

   /**
    * The caller's request is itself the envelope, so its servant and function are overwritten
    * before encoding; buildDownloadRequest does the same.
    */
   public static byte[] buildUploadRequest(SyncUploadRequest request) {
      request.setServant("sync");
      request.setFunc("upload");
      byte[] ps = null;

      try {
         ps = request.encode();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return ps;
   }

   public static int parseResultCode(byte[] data) {
      Integer result = new Integer(0);
      BaseRequest response;
      (response = new BaseRequest()).setEncoding(SyncConfig.encoding);

      try {
         response.decode(data);
      } catch (IOException e) {
         e.printStackTrace();
      }

      result = (Integer)response.get(result, "");
      return result;
   }

   public static byte[] buildDownloadRequest(SessionRequest request) {
      request.setServant("sync");
      request.setFunc("download");
      byte[] ps = null;

      try {
         ps = request.encode();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return ps;
   }

   /**
    * Decoding goes straight into ListResponse, whose decode reads its own fields. After an
    * IOException, the partly filled object is still returned.
    */
   public static ListResponse parseListResponse(byte[] data) {
      ListResponse result = new ListResponse();
      BaseRequest response;
      (response = new BaseRequest()).setEncoding(SyncConfig.encoding);

      try {
         result.decode(data);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return result;
   }
}
