/*
 * Builds and reads the plain-text frames of a display protocol: every frame is "SOT", then
 * KEY=VALUE fields, then "EOT", with the three characters `";"` between each part. Static builders
 * concatenate the frames for identification, authentication, messages, configuration switching,
 * display and view control, and image transfer. fromXML turns a JDOM configuration document into a
 * run of newline-ended frames, one per element plus extra detail frames. getValueOf reads a field
 * back out of a frame, and the authentication readers rely on it. A separate group rewrites text
 * holding date placeholders or GMT timestamps into a chosen time zone. The class holds no state,
 * and no value is escaped, so field values must not contain the separator.
 */
package fr.fenvavio.com.protocols;

import fr.fenvavio.common.OperatingSystem;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public final class NDSv3Protocol
{
    /**
     * Field keys and TYPE values used inside frames; keys are written as KEY=VALUE, so these
     * strings carry no "=" of their own, unlike the LABEL constants further down.
     */
    public static final String PDUCONFID          = "CONFID";
    public static final String PDUCONFNAME        = "CONFNAME";
    public static final String PDUTYPE            = "TYPE";
    public static final String PDUTYPEIDENT       = "IDENT";
    public static final String PDUTYPEAUTH        = "AUTH";
    public static final String PDUTYPERECT        = "RECT";
    public static final String PDUTYPEDETAILS     = "DETAILS";
    public static final String PDUTYPEDETAILSPOSITION = "DETAILSPOSITION";
    public static final String PDUTYPEINFOS       = "INFOS";
    public static final String PDUTYPEINIT        = "INIT";
    public static final String PDUTYPESEPARATOR   = "SEPARATOR";
    public static final String PDUTYPEMSG         = "MSG";
    public static final String PDUTYPESCREENCTL   = "SCREENCTL";
    public static final String PDUTYPECMD         = "CMD";
    public static final String PDUTYPEGRAPH       = "GRAPH";
    public static final String PDUTYPELINK        = "LINK";
    public static final String PDUTYPEACK         = "ACK";
    public static final String PDUTYPEWIDGET      = "WIDGET";
    public static final String PDUTYPENLA         = "NLA";
    public static final String PDUTYPESERIALADAPTER = "SERIALADAPTER";
    public static final String PDUTYPESYSTEMINFO  = "SYSTEMINFO";
    public static final String PDUTYPESWITCHCONFIG= "SWITCHCONFIG";
    public static final String PDUTYPECLEANCONFIG = "CLEANCONFIG";
    public static final String PDUTYPEVALIDCONFIG = "VALIDCONFIG";
    public static final String PDUTYPENAGIOSCMD   = "NAGCMD";
    public static final String PDUTYPETOKENUPDATE = "TOKENUPDATE";	
    public static final String PDUTYPEREADY       = "READY";
    
    /**
     * Keys of the login exchange: makeAuthentication writes LOGIN and PASSWORD, and the reply is
     * read through SUCCESS and REASON by getValueOf.
     */
    public static final String PDUTYPEAUTHENTICATION = "AUTHENTICATE";
    public static final String PDULOGIN = "LOGIN";
    public static final String PDUPASSWORD = "PASSWORD";
    public static final String PDUSUCCESS = "SUCCESS";
    public static final String PDUREASON = "REASON";
    
    /**
     * Keys and values for host and service commands; the two OBJTYPE values are lower case, unlike
     * every other value here.
     */
    public static final String NAGCMDHOST               = "HOST";
    public static final String NAGCMDSVC                 = "SERVICE";
    public static final String NAGCMDOBJTYPE             = "OBJTYPE";
    public static final String NAGCMDOBJTYPEHOST         = "host";
    public static final String NAGCMDOBJTYPESVC          = "service";
    public static final String NAGCMDUSERNAME            = "USERNAME";
    public static final String NAGCMDMSG                 = "MESSAGE";
    public static final String NAGCMDSTARTTIME           = "START_TIME";
    public static final String NAGCMDENDTIME             = "END_TIME";
    public static final String NAGCMDDURATION            = "DURATION";
    public static final String NAGCMDTYPE                = "NAGCMDTYPE";
    public static final String NAGCMDTYPEACKNOWLEDGE     = "ACKNOWLEDGE";
    public static final String NAGCMDTYPECOMMENT         = "COMMENT";
    public static final String NAGCMDTYPEDISABLEHOSTNOTIFICATIONS = "DISABLEHOSTNOTIFICATIONS";
    public static final String NAGCMDTYPEENABLEHOSTNOTIFICATIONS = "ENABLEHOSTNOTIFICATIONS";
    public static final String NAGCMDTYPEDOWNTIME        = "DOWNTIME";

    /**
     * Keys for image lists, image transfer and configuration requests; PATH, SIZE and
     * COMPRESSEDSIZE are shared by the transfer header and the transfer request.
     */
    public static final String PDUTYPEIMAGELIST = "IMAGELIST";
    public static final String IMAGESLIST = "LIST";
    public static final String IMAGEPATH = "PATH";
    public static final String IMAGESIZE = "SIZE";
    public static final String COMPRESSEDSIZE = "COMPRESSEDSIZE";
    public static final String PDUTYPEIMAGETRANSFERT = "IMAGETRANSFERT";
    public static final String PDUTYPEGETIMAGE = "GETIMAGE";
    public static final String PDUTYPEGETCONFIG = "GETCONFIGURATION";
    public static final String CONFIGURATIONNAME = "NAME";
    public static final String SWITCHCONFIGDISPLAY = "DISPLAY";
    
    /**
     * Keys describing the client device in an authentication frame.
     */
    public static final String AUTHSCREENHEIGHT = "SCREENHEIGHT";
    public static final String AUTHSCREENWIDTH = "SCREENWIDTH";
    public static final String AUTHSCREENHEIGHT2 = "SCREENHEIGHT2";
    public static final String AUTHSCREENWIDTH2 = "SCREENWIDTH2";
    public static final String AUTHMACADDRESS = "MACADDRESS";
    public static final String AUTHALLMACADDRESS = "ALLMACADDRESS";
    public static final String AUTHIPADDRESS = "IPADDRESS"; //Adresse IP
    public static final String AUTHHOSTNAME = "HOSTNAME"; //Nom du host
    public static final String AUTHDEVICETOKEN = "DEVICETOKEN"; //Jeton de l'appareil
    public static final String AUTHMODEL = "MODEL";
    public static final String AUTHTIMEZONE = "TIMEZONE";
    
    /**
     * The three-character sequence `";"` that separates SOT, every field and EOT in a frame;
     * checkPdu and getValueOf look for exactly this text.
     */
    public static final String PDUSEPARATOR = "\";\"";
    
    public static final String TOKENVALUE    = "TOKENVALUE";
    
    /**
     * Labels that already end in "=", so a value can be appended directly; LABELRECTID and
     * LABELTOOLTIP have no "=" and need one added, as fromXML does for RECTID.
     */
    public static final String LABELID          = "ID=";
    public static final String LABELFONT        = "FONT="        ;
    public static final String LABELDEFIL       = "DEFIL="       ;
    public static final String LABELFOREGROUND1 = "FOREGROUND1=" ;
    public static final String LABELFOREGROUND2 = "FOREGROUND2=" ;
    public static final String LABELICON        = "ICON="        ;
    public static final String LABELOPAQUE      = "OPAQUE="      ;
    public static final String LABELTEXT        = "TEXT="        ;
    public static final String LABELBACKGROUND1 = "BACKGROUND1=" ;
    public static final String LABELBACKGROUND2 = "BACKGROUND2=" ;
    public static final String LABELX           = "X="           ;
    public static final String LABELY           = "Y="           ;
    public static final String LABELX2          = "X2="           ;
    public static final String LABELY2          = "Y2="           ;
    public static final String LABELX3          = "X3="           ;
    public static final String LABELY3          = "Y3="           ;
    public static final String LABELWIDTH       = "WIDTH="       ;
    public static final String LABELHEIGHT      = "HEIGHT="      ;
    public static final String LABELHALIGNEMENT = "HALIGNEMENT=" ;
    public static final String LABELHTEXTPOSITION = "HTEXTPOSITION=" ;
    public static final String LABELVALIGNEMENT = "VALIGNEMENT=" ;
    public static final String LABELVTEXTPOSITION = "VTEXTPOSITION=" ;
    public static final String LABELRECTID      = "RECTID"    ;
    public static final String LABELDATA = "GRAPHDATA=";
    public static final String LABELGRAPHTYPE = "GRAPHTYPE=";
    public static final String LABELLAYER = "LAYER=";
    public static final String LABELTOOLTIP = "TOOLTIP";
    
    /**
     * Separators inside a GRAPHDATA value: `","` between the fields of one dataset, `','` between
     * timestamp=value pairs of an xy dataset, "=" inside a pair, and a single backslash closing
     * each dataset.
     */
    public static final String GRAPHSEPARATOR2 = "','";
    public static final String GRAPHSEPARATOR = "\",\"";
    public static final String GRAPHDATEVALSEPARATOR = "=";
    public static final String GRAPHDATASETSEPARATOR = "\\";
    public static final String GRAPHDATASETNAME = "DATASETNAME=";
    public static final String GRAPHDATASETID = "DATASETID=";
    public static final String GRAPHDATASET = "DATASET=";
    public static final String GRAPHWARN = "WARN=";
    public static final String GRAPHCRIT = "CRIT=";
    public static final String GRAPHMIN = "MIN=";
    public static final String GRAPHMAX = "MAX=";
    public static final String GRAPHUNITS = "UNITS=";
    public static final String GRAPHDATA = "GRAPHDATA";
    
    /**
     * Keys of the display-control frame; makeDisplayControl only writes the ones given a value of
     * zero or more.
     */
    public static final String PDUTYPEDISPLAYCONTROL = "DISPLAYCONTROL";
    public static final String DISPLAYCONTROLCONTRAST = "CONTRAST";
    public static final String DISPLAYCONTROLLUMINOSITY = "LUMINOSITY";
    public static final String DISPLAYCONTROLVOLUME = "VOLUME";
    public static final String DISPLAYCONTROLPOWER = "POWER";
    
    public static final String PDUTYPEVIEWCONTROL = "VIEWCONTROL";
    public static final String ACTION = "ACTION";
    public static final String SWITCHPLAYPAUSE = "SWITCHPLAYPAUSE";
    public static final String NEXT = "NEXT";
    public static final String PREVIOUS = "PREVIOUS";
    
    public static final String CMDTYPE = "CMDTYPE";
    public static final String CMDTYPERESTART = "RESTART";
    public static final String CMDTYPEREBOOT = "REBOOT";
    public static final String CMDTYPESCREENCTL = "SCREENCTL";
    public static final String CMDTYPESCREENSHOOT = "SCRSHOOT";
    public static final String COMMAND = "COMMAND";
    
    public static final String MESSAGETEXT = "MESSAGE";
    public static final String MESSAGETITLE = "TITLE";
    public static final String MESSAGETYPE = "MESSAGETYPE";
    public static final String MESSAGETYPEERROR = "ERROR";
    public static final String MESSAGETYPEWARNING = "WARNING";
    public static final String MESSAGETYPEINFO = "INFO";
    public static final String MESSAGETYPEYESNO = "YESNO";
    public static final String MESSAGEDURATION = "DURATION";
    public static final String MESSAGEBLOCKING = "BLOCKING";
    
    /**
     * Attribute names read from a rectangle's detail element and reused unchanged as keys of the
     * DETAILS frame built in fromXML.
     */
    public static final String LABELHAVEDETAILS = "HAVEDETAILS";
    public static final String LABELDETAILSNAME = "DETAILSNAME";
    public static final String LABELDETAILSDESCRIPTION = "DETAILSDESCRIPTION";
    public static final String LABELDETAILSMOREDESCRIPTION = "DETAILSMOREDESCRIPTION";
    public static final String LABELDETAILSINFO = "DETAILSINFO";
    public static final String LABELDETAILSACKNOWLEDGED = "DETAILSACKNOWLEDGED";
    public static final String LABELSLA_EXECUTIONDATE = "SLA_EXECUTIONDATE";
    public static final String LABELSLA_EXECUTIONTEXT = "SLA_EXECUTIONTEXT";
    public static final String LABELSLA_EXECUTIONCOMMENT = "SLA_EXECUTIONCOMMENT";
    public static final String LABELSLA_EXECUTIONPROGRESS = "SLA_EXECUTIONPROGRESS";
    public static final String LABELSLA_REACTIONDATE = "SLA_REACTIONDATE";
    public static final String LABELSLA_REACTIONTEXT = "SLA_REACTIONTEXT";
    public static final String LABELSLA_REACTIONPROGRESS = "SLA_REACTIONPROGRESS";
    public static final String LABELDETAILSTOTALTIME = "DETAILSTOTALTIME";
    public static final String LABELDETAILSSTATE = "DETAILSSTATE";
    public static final String OBJECTSTATE = "STATE";
    
    /**
     * Asks for a configuration by name; the name is inserted as is, so it must not contain the
     * separator.
     */
    public static String makeConfigurationGetRequest(String configuration_name){return "SOT\";\"TYPE=GETCONFIGURATION\";\"NAME="+configuration_name+"\";\"EOT";}
    
    /**
     * Produces the same text as makePduImageTransfert; a null imgSize is written as the text
     * "null".
     */
    public static String makeConfigurationTransfertHeader(Long imgSize, int compressedSize, String distantPath)
    {
        return "SOT\";\"TYPE="+PDUTYPEIMAGETRANSFERT+"\";\""+IMAGEPATH+"="+distantPath+"\";\""+IMAGESIZE+"="+imgSize+"\";\""+COMPRESSEDSIZE+"="+compressedSize+"\";\"EOT";
    }
    
    /**
     * The test is exact on both ends: the frame must start with SOT followed by the separator and
     * end with the separator followed by EOT, so a frame carrying a trailing newline after EOT, as
     * the identification builders produce, does not pass.
     */
    public static boolean checkPdu(String pdu)
    {
        //Si la PDU respecte le format-requis SOT<sep>xxx<sep>EOT alors elle est valide
        //<sep> est le séparateur de PDU
        if ( (pdu.startsWith("SOT"+NDSv3Protocol.PDUSEPARATOR)) && (pdu.endsWith(NDSv3Protocol.PDUSEPARATOR+"EOT")) )
        {
            return true;
        }
        else return false;
    }

    public static String makeSwitchConfig(int display, int configId)
    {
        return "SOT\";\"TYPE="+NDSv3Protocol.PDUTYPESWITCHCONFIG+"\";\""+NDSv3Protocol.SWITCHCONFIGDISPLAY+"="+display+"\";\""+NDSv3Protocol.PDUCONFID+"="+configId+"\";\"EOT";            
    }
    
    /**
     * Returns the value of key str, which is passed without "="; the start index skips the key and
     * one more character, assumed to be "=". Example: in SOT";"SUCCESS=true";"EOT the key is found
     * at 6, the value starts at 6+7+1=14, and the next separator ends it, giving "true". The first
     * occurrence wins, so a key that is also the tail of a longer key (TYPE inside MESSAGETYPE)
     * can match the wrong field. A missing key or missing closing separator gives "".
     */
    public static String getValueOf(String trame,String str)
    {
        String retour="";
        // The search for the closing separator starts at the key itself, so the separator before
        // the key is never taken as the end.
        int indexDebut = trame.indexOf(str);
        int indexFin = trame.indexOf("\";\"",indexDebut);
        if(indexDebut>-1 && indexFin>-1) retour=trame.substring(indexDebut+str.length()+1,indexFin);
        return retour;
    }
    
    /**
     * Unlike most builders, the frames here end with a newline after EOT.
     */
    public static String makePduIndentification()
    {
        return ( "SOT\";\"" + PDUTYPE + "=" +
                 PDUTYPEIDENT
                 + "\";\"EOT\n" );
    }
    
    /**
     * The client version number is sent as the TYPE value itself, not under a separate key.
     */
    public static String makePduIndentificationResponse(int clientVersion)
    {
        return ( "SOT\";\"" + PDUTYPE + "=" +
                 clientVersion
                 + "\";\"EOT\n" );
    }
    
    public static String makePduAuthentication()
    {
        return ( "SOT\";\"" + PDUTYPE + "=" +
                 PDUTYPEAUTH
                 + "\";\"EOT\n" );
    }
    
    public static String makePduSystemInfo()
    {    
        return ( "SOT\";\"" + PDUTYPE + "=" +
                 PDUTYPESYSTEMINFO + "\";\"EOT\n" ); 
    }
    
    /**
     * Fields go out in the order type, text, title, duration, blocking; blocking is written as
     * "true" or "false" and duration as a plain integer.
     */
    public static String makePduMessage(String message, String title, String messageType, boolean blocking, int duration)
    {    
        return ( "SOT\";\"" + PDUTYPE + "=" +
                    NDSv3Protocol.PDUTYPEMSG + "\";\"" +
                    NDSv3Protocol.MESSAGETYPE + "=" + messageType + "\";\"" +
                    NDSv3Protocol.MESSAGETEXT + "=" + message + "\";\"" +
                    NDSv3Protocol.MESSAGETITLE + "=" + title + "\";\"" +
                    NDSv3Protocol.MESSAGEDURATION + "=" + duration + "\";\"" +
                    NDSv3Protocol.MESSAGEBLOCKING + "=" + blocking + "\";\"" +
                    "EOT" );  
    }
    
    /**
     * Announces a configuration: its id and name, the count of each element kind that will follow,
     * detail refresh interval, colours and screen size. The RECT, INFOS and GRAPHS intervals are
     * always sent as 0, and NBWIDGETS goes out before NBNLA even though the parameters are in the
     * other order.
     */
    public static String makePduInitialization(int config_id,
                                                String config_name,
                                                int width,
                                                int height,
                                                int nbRect,
                                                int nbDetails,
                                                int nbInfos, 
                                                int nbGraphs, 
                                                int nbLinks, 
                                                int nbNla,
                                                int nbWidget, 
                                                int detailsInterval,
                                                String background,
                                                String rectBlinkColor)
    {
        return ("SOT\";\"" + PDUTYPE + "=" + PDUTYPEINIT + "\";\"" +
                     PDUCONFID + "=" + config_id + "\";\"" +
                     PDUCONFNAME + "=" + config_name + "\";\"" +
                     "NBRECT" + "=" + nbRect  
                     
                     + "\";\"" + "NBDETAILS" + "=" + nbDetails
                     + "\";\"" + "NBINFOS" + "=" + nbInfos
                     + "\";\"" + "NBGRAPHS" + "=" + nbGraphs
                     + "\";\"" + "NBLINKS" + "=" + nbLinks
                     + "\";\"" + "NBWIDGETS" + "=" + nbWidget
                     + "\";\"" + "NBNLA" + "=" + nbNla
                     
                     + "\";\"" + "DETAILSINTERVAL=" + detailsInterval
                     + "\";\"" + "RECTINTERVAL=0"
                     + "\";\"" + "INFOSINTERVAL=0"
                     + "\";\"" + "GRAPHSINTERVAL=0"
                     + "\";\"" + "BGCOLOR=" + background
                     + "\";\"" + "BLINKCOLOR" + "=" + rectBlinkColor
                     + "\";\"" + "WIDTH=" + width 
                     + "\";\"" + "HEIGHT=" + height 
                     + "\";\"" + "EOT" );
                
    }
    
    /**
     * Header announcing an image transfer: the remote path, the raw size and the compressed size,
     * each as one field.
     */
    public static String makePduImageTransfert(Long imgSize, int compressedSize, String distantPath)
    {
        return ("SOT\";\"" + PDUTYPE + "=" + PDUTYPEIMAGETRANSFERT + "\";\"" +
                    IMAGEPATH + "=" + distantPath + "\";\"" +
                    IMAGESIZE + "=" + imgSize + "\";\"" +
                    COMPRESSEDSIZE + "=" + compressedSize + "\";\"" +
                    "EOT" );
    }

    /**
     * Asks for one image by its remote path.
     */
    public static String makePduImageTransfertRequest(String distantPath)
    {
        return ("SOT\";\"" + PDUTYPE + "=" + PDUTYPEGETIMAGE + "\";\"" +
                    IMAGEPATH + "=" + distantPath + "\";\"" +
                    "EOT" );
    }

    /**
     * Lists the files under path as a JDOM element from OperatingSystem, with names starting
     * "Thumbs" passed as the ignore list, and sends it as the LIST value.
     */
    public static String makePduImagesList(String path) throws FileNotFoundException
    {
        List<String> filesToIgnore = new ArrayList<>();
        filesToIgnore.add("Thumbs");
        Element list = OperatingSystem.getDirectoryFilesList("images", path, filesToIgnore);
        // Compact format puts the whole XML on one line, so the value holds no line breaks from
        // indentation.
        XMLOutputter sortie = new XMLOutputter(Format.getCompactFormat());
        String stringList = sortie.outputString(list);
        return ("SOT\";\"" + PDUTYPE + "=" + PDUTYPEIMAGELIST + "\";\""
                + IMAGESLIST + "=" + stringList + "\";\""
                + "EOT");
    }
    /**
     * The three view-control builders differ only in the ACTION value: NEXT, PREVIOUS or
     * SWITCHPLAYPAUSE.
     */
    public static String makePduViewNext()
    {
        return ("SOT\";\"" + PDUTYPE + "=" + PDUTYPEVIEWCONTROL + "\";\"" +
                    ACTION + "=" + NEXT + "\";\"" +
                    "EOT" );
    }

    public static String makePduViewPrevious()
    {
        return ("SOT\";\"" + PDUTYPE + "=" + PDUTYPEVIEWCONTROL + "\";\"" +
                    ACTION + "=" + PREVIOUS + "\";\"" +
                    "EOT" );
    }

    public static String makePduViewSwitchPlayPause()
    {
        return ("SOT\";\"" + PDUTYPE + "=" + PDUTYPEVIEWCONTROL + "\";\"" +
                    ACTION + "=" + SWITCHPLAYPAUSE + "\";\"" +
                    "EOT" );
    }
    
    /**
     * Walks every "configuration" child of the root and emits one frame per child element, each
     * starting with CONFID from the configuration's id attribute and then TYPE chosen by the
     * element name. After the type-specific part, every attribute of the element is appended as
     * name=value, and the frame ends with the separator, EOT and a newline. An element with an
     * unknown name still produces a frame, with an empty TYPE value. Frames are concatenated into
     * one string in document order.
     */
    public static String fromXML(Document doc)
    {
        String retour2="";
         Element root = doc.getRootElement();
         Iterator it = root.getChildren("configuration").iterator();//Récup des élements fils
         while(it.hasNext())//Parcours des éléments fils
         {
            Element conf = (Element) it.next();//Element fils
            String confId = conf.getAttributeValue("id");
            Iterator it2 = conf.getChildren().iterator();//Récup des élements fils
            while(it2.hasNext())//Parcours des éléments fils
            {
                String detail="";
                Element element = (Element) it2.next();//Element fils
                // Cleared only for link and graph elements that have no metric or a metric without
                // the data they need; the frame is then dropped but the loop carries on.
                boolean send = true;
                String retour = "SOT\";\""+PDUCONFID+"="+confId+"\";\""+PDUTYPE+"=";
                // Rectangles, real or virtual, may carry a detail child; it becomes a separate
                // DETAILS frame emitted right after the rectangle's frame and tied to it through
                // RECTID, taken from the rectangle's ID attribute.
                if(element.getName().equals("rectangle") || element.getName().equals("rectVirtualElement") )
                {
                    retour += PDUTYPERECT;
                    Element elementDetail = element.getChild("detail");
                    // JDOM returns null for a missing attribute, which the concatenation writes as
                    // the text "null"; DETAILSMOREDESCRIPTION is always sent empty.
                    if(elementDetail!=null) detail =
                       "SOT\";\""+PDUCONFID+"="+confId+"\";\"" 
                     + PDUTYPE+"="+NDSv3Protocol.PDUTYPEDETAILS+"\";\""
                     + NDSv3Protocol.LABELDETAILSNAME+"="+elementDetail.getAttributeValue(NDSv3Protocol.LABELDETAILSNAME)+"\";\""
                     + NDSv3Protocol.LABELDETAILSDESCRIPTION+"="+elementDetail.getAttributeValue(NDSv3Protocol.LABELDETAILSDESCRIPTION)+"\";\""
                     + NDSv3Protocol.LABELDETAILSMOREDESCRIPTION+"="+"\";\""
                     + NDSv3Protocol.LABELDETAILSINFO+"="+elementDetail.getAttributeValue(NDSv3Protocol.LABELDETAILSINFO)+"\";\""
                     + NDSv3Protocol.LABELDETAILSACKNOWLEDGED+"="+elementDetail.getAttributeValue(NDSv3Protocol.LABELDETAILSACKNOWLEDGED)+"\";\""
                     + NDSv3Protocol.LABELSLA_EXECUTIONDATE+"="+elementDetail.getAttributeValue(NDSv3Protocol.LABELSLA_EXECUTIONDATE)+"\";\""
                     + NDSv3Protocol.LABELSLA_EXECUTIONTEXT+"="+elementDetail.getAttributeValue(NDSv3Protocol.LABELSLA_EXECUTIONTEXT)+"\";\""
                     + NDSv3Protocol.LABELSLA_EXECUTIONCOMMENT+"="+elementDetail.getAttributeValue(NDSv3Protocol.LABELSLA_EXECUTIONCOMMENT)+"\";\""
                     + NDSv3Protocol.LABELSLA_EXECUTIONPROGRESS+"="+elementDetail.getAttributeValue(NDSv3Protocol.LABELSLA_EXECUTIONPROGRESS)+"\";\""
                     + NDSv3Protocol.LABELSLA_REACTIONDATE+"="+elementDetail.getAttributeValue(NDSv3Protocol.LABELSLA_REACTIONDATE)+"\";\""
                     + NDSv3Protocol.LABELSLA_REACTIONTEXT+"="+elementDetail.getAttributeValue(NDSv3Protocol.LABELSLA_REACTIONTEXT)+"\";\""
                     + NDSv3Protocol.LABELSLA_REACTIONPROGRESS+"="+elementDetail.getAttributeValue(NDSv3Protocol.LABELSLA_REACTIONPROGRESS)+"\";\""
                     + NDSv3Protocol.LABELDETAILSTOTALTIME+"="+elementDetail.getAttributeValue(NDSv3Protocol.LABELDETAILSTOTALTIME)+"\";\""
                     + NDSv3Protocol.LABELDETAILSSTATE+"="+elementDetail.getAttributeValue(NDSv3Protocol.LABELDETAILSSTATE)+"\";\""
                     + NDSv3Protocol.LABELRECTID+"="+element.getAttributeValue("ID")+"\";\"" 
                     + "EOT\n";
                    // Carriage returns are stripped from the detail frame only, not from the
                    // rectangle frame itself.
                    detail = detail.replace("\r", "");
                }
                else if (element.getName().equals("widget") ) retour += PDUTYPEWIDGET;
                else if (element.getName().equals("detailsposition") ) retour += PDUTYPEDETAILSPOSITION;
                else if (element.getName().equals("link") )
                {
                    // A link's metrics are packed into GRAPHDATA in the same layout as a graph,
                    // but each metric carries a single value.
                    retour += PDUTYPELINK;
                    String graphPdu = "";
                    if (element.getChildren("metric").size() == 0)
                    {
                        send = false;
                    }
                    // DATASETID is the zero-based position of the metric among the element's
                    // metric children.
                    int nb=0;
                    Iterator it3 = element.getChildren("metric").iterator();//Récup des élements fils
                    while(it3.hasNext())
                    {
                        Element metric  = (Element) it3.next();
                        String unit = metric.getAttributeValue("unit_name");
                        graphPdu = graphPdu + "DATASETNAME=";
                        graphPdu = graphPdu + metric.getAttributeValue("metric_name");
                        // The unit is appended to the dataset name in brackets unless it is empty
                        // or the literal text "null"; metric "cpu" with unit "%" gives
                        // DATASETNAME=cpu (%).
                        if(!unit.equals("") && !unit.equals("null")) graphPdu = graphPdu + " ("+unit+")";
                        graphPdu = graphPdu + "\",\"";
                        graphPdu = graphPdu + "WARN=";
                        graphPdu = graphPdu + metric.getAttributeValue("warn");
                        graphPdu = graphPdu + "\",\"";
                        graphPdu = graphPdu + "CRIT=";
                        graphPdu = graphPdu + metric.getAttributeValue("crit");
                        graphPdu = graphPdu + "\",\"";
                        graphPdu = graphPdu + "DATASETID=";
                        graphPdu = graphPdu + nb;
                        graphPdu = graphPdu + "\",\"";
                        graphPdu = graphPdu + "UNITS=";
                        graphPdu = graphPdu + unit;
                        graphPdu = graphPdu + "\",\"";
                        graphPdu = graphPdu + "MIN=";
                        graphPdu = graphPdu + metric.getAttributeValue("min");
                        graphPdu = graphPdu + "\",\"";
                        graphPdu = graphPdu + "MAX=";
                        graphPdu = graphPdu + metric.getAttributeValue("max");
                        graphPdu = graphPdu + "\",\"";
                        graphPdu = graphPdu + "DATASET=";
                        // Without a value child the dataset is left open after DATASET= with no
                        // closing backslash, and the whole frame is dropped by send.
                        if (metric.getChild("value") == null)
                        {
                            send = false;
                        }
                        else
                        {
                            Element value = metric.getChild("value");
                            graphPdu = graphPdu + value.getText();
                            graphPdu = graphPdu + "\",\"";
                            // A single-value dataset ends with `","` and then a backslash, so for
                            // value 42 the tail is DATASET=42","\ .
                            graphPdu = graphPdu + "\\";
                        }
                        nb++;
                    }
                    // GRAPHDATA is placed before the element's own attributes, which are appended
                    // after the if-chain.
                    retour += "\";\"GRAPHDATA="+graphPdu;
                }
                else if (element.getName().equals("graph") )
                {
                    // Same dataset layout as for links; only the DATASET part changes with the
                    // element's GRAPHTYPE attribute.
                    retour += PDUTYPEGRAPH;
                    String graphPdu = "";
                    if (element.getChildren("metric").size() == 0)
                    {
                        send = false;
                    }
                    int nb=0;
                    Iterator it3 = element.getChildren("metric").iterator();//Récup des élements fils
                    while(it3.hasNext())
                    {
                        Element metric  = (Element) it3.next();
                        String unit = metric.getAttributeValue("unit_name");
                        graphPdu = graphPdu + "DATASETNAME=";
                        graphPdu = graphPdu + metric.getAttributeValue("metric_name");
                        if(!unit.equals("") && !unit.equals("null")) graphPdu = graphPdu + " ("+unit+")";
                        graphPdu = graphPdu + "\",\"";
                        graphPdu = graphPdu + "WARN=";
                        graphPdu = graphPdu + metric.getAttributeValue("warn");
                        graphPdu = graphPdu + "\",\"";
                        graphPdu = graphPdu + "CRIT=";
                        graphPdu = graphPdu + metric.getAttributeValue("crit");
                        graphPdu = graphPdu + "\",\"";
                        graphPdu = graphPdu + "DATASETID=";
                        graphPdu = graphPdu + nb;
                        graphPdu = graphPdu + "\",\"";
                        graphPdu = graphPdu + "UNITS=";
                        graphPdu = graphPdu + unit;
                        graphPdu = graphPdu + "\",\"";
                        graphPdu = graphPdu + "MIN=";
                        graphPdu = graphPdu + metric.getAttributeValue("min");
                        graphPdu = graphPdu + "\",\"";
                        graphPdu = graphPdu + "MAX=";
                        graphPdu = graphPdu + metric.getAttributeValue("max");
                        graphPdu = graphPdu + "\",\"";
                        graphPdu = graphPdu + "DATASET=";
                        // For an xy graph every child of the metric, whatever its name, becomes a
                        // timestamp=value pair followed by `','`; values 5 at 1000 and 7 at 2000
                        // give DATASET=1000=5','2000=7','\ . Here no `","` comes before the
                        // closing backslash.
                        if(element.getAttributeValue("GRAPHTYPE").equals("xy"))
                        {
                            Iterator it4 = metric.getChildren().iterator();
                            while(it4.hasNext())
                            {
                                Element value = (Element) it4.next();
                                graphPdu = graphPdu + value.getAttributeValue("timestamp");
                                graphPdu = graphPdu + "=";
                                graphPdu = graphPdu + value.getText();
                                graphPdu = graphPdu + "','";
                            }                            
                            graphPdu = graphPdu + "\\";
                        }
                        else
                        {
                            // Non-xy graphs read one value child, as links do.
                            if (metric.getChild("value") == null)
                            {
                                send = false;
                            }
                            else
                            {
                                Element value = metric.getChild("value");
                                graphPdu = graphPdu + value.getText();
                                graphPdu = graphPdu + "\",\"";
                                graphPdu = graphPdu + "\\";
                            }
                        }
                        nb++;
                    }
                    retour += "\";\"GRAPHDATA="+graphPdu;
                }
                else if (element.getName().equals("info") ) retour += PDUTYPEINFOS;
                else if (element.getName().equals("nla") || element.getName().equals("nlaVirtualElement") ) retour += PDUTYPENLA;
                // Attributes come last and in the element's own order; for a graph this includes
                // GRAPHTYPE itself.
                List list = element.getAttributes();
                for (Iterator iter = list.iterator(); iter.hasNext();)
                {
                    Attribute attr = (Attribute) iter.next();
                    retour += "\";\""+attr.getName()+"="+attr.getValue();
                }
                retour += "\";\"EOT\n";
                // The detail frame is appended even when it follows a rectangle, since send stays
                // true for rectangles.
                if(send) retour2 += (retour);
                if(!detail.equals("")) retour2 += (detail);
            }
        }
         return retour2;
    }  
    
    /**
     * Maps an alignment given as a name or as its number to the javax.swing.SwingConstants number
     * as text: CENTER 0, TOP 1, LEFT 2, BOTTOM 3, RIGHT 4. Any other text falls back to "0", the
     * same as CENTER.
     */
    public static String toJavaSwingConstant(String value)
    {
        String retour = "0";
        if (value.equals("BOTTOM") || value.equals("3")) retour = "3";
        else if (value.equals("CENTER") || value.equals("0")) retour = "0";
        else if (value.equals("LEFT") || value.equals("2")) retour = "2";
        else if (value.equals("RIGHT") || value.equals("4")) retour = "4";
        else if (value.equals("TOP") || value.equals("1")) retour = "1";
        return retour;
    }
    
    /**
     * Replaces every occurrence of each bracketed placeholder with the current time in tz. Hour is
     * not padded, minute is padded to two digits (9:05 stays 9:05, not 9:5), month is one-based
     * because Calendar months start at 0, and LONG_MONTH and LONG_DAY use the default locale,
     * LONG_DAY giving the weekday name, a space and the day number.
     */
    private static String replaceStandardsDateField(String text, TimeZone tz)
    {
        Calendar calendar = Calendar.getInstance(tz);
        // [MONTH] is replaced before [LONG_MONTH] without harm, because "[MONTH]" with its opening
        // bracket does not occur inside "[LONG_MONTH]"; the same holds for the two day
        // placeholders.
        text = text.replace("[HOUR]", Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
        String offset = "";
        if(calendar.get(Calendar.MINUTE)<10) offset = "0";
        text = text.replace("[MINUTE]", offset + Integer.toString(calendar.get(Calendar.MINUTE)));
        text = text.replace("[YEAR]", Integer.toString(calendar.get(Calendar.YEAR)));
        text = text.replace("[MONTH]", Integer.toString(calendar.get(Calendar.MONTH)+1));
        text = text.replace("[LONG_MONTH]", calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
        text = text.replace("[DAY]", Integer.toString(calendar.get(Calendar.DATE)));
        text = text.replace("[LONG_DAY]", calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()) + " " + Integer.toString(calendar.get(Calendar.DATE)));
        return text;
    }
    
    /**
     * True when at least one of the placeholders handled by replaceStandardsDateField is present.
     */
    public static boolean containDatesFields(String text)
    {
        if(text.contains("[HOUR]")
        || text.contains("[MINUTE]")
        || text.contains("[YEAR]")
        || text.contains("[MONTH]")
        || text.contains("[LONG_MONTH]")
        || text.contains("[DAY]")
        || text.contains("[LONG_DAY]")
        ) return true;
        else return false;
    }

    /**
     * First fills the placeholders, then finds timestamps of the form year-month-day
     * hour:minute:second GMT and rewrites each into tz as yyyy-MM-dd HH:mm:ss. When the converted
     * timestamp falls on today in tz, its date and the following space are removed, so only the
     * time remains. A timestamp that fails to convert is printed to the error stream and left as
     * it was.
     */
    public static String replaceDates(String text, TimeZone tz)
    {
        text = replaceStandardsDateField(text, tz);
        // Year must start with 19 or 20; month, day and hour accept one or two digits, hour 0 to
        // 23, minute and second exactly two digits; the literal " GMT" must follow.
        String regex ="(19|20)\\d{2}-(0[1-9]|1[012]|[1-9])-(0[1-9]|[1-9]|[12][0-9]|3[01]) ([01]?[0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9] GMT";
        Pattern pattern = Pattern.compile(regex);
        // The matcher keeps scanning the text as it was after placeholder filling; later
        // reassignments of text do not disturb its positions.
        Matcher matcher = pattern.matcher(text);
        while (matcher.find())
        {
            try
            {
                String replacement = stringToLocaDate(matcher.group(), "yyyy-MM-dd HH:mm:ss z", "yyyy-MM-dd HH:mm:ss", tz);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
                sdf.setTimeZone(tz);
                // Strips today's date, formatted in tz with a trailing space, from the converted
                // value; any other date is kept in full.
                replacement = replacement.replace(sdf.format(Calendar.getInstance(tz).getTime()),"");
                // Replaces every occurrence of the matched timestamp at once, so repeats of the
                // same text are converted on the first find.
                text = text.replace(matcher.group(), replacement);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return text;        
    }

    /**
     * Shortcut for replaceDates using the JVM's default time zone.
     */
    public static String replaceDateByLocalDate(String text)
    {
        return replaceDates(text, TimeZone.getDefault());
    }

    /**
     * The default zone set here only applies to text without a zone; the "z" field in the pattern
     * parses "GMT" and that zone fixes the instant.
     */
    private static Date stringToDate(String sDate, String sFormat) throws Exception
    {
        SimpleDateFormat sdf = new SimpleDateFormat(sFormat);
        sdf.setTimeZone(Calendar.getInstance().getTimeZone());
        return sdf.parse(sDate);
    }

    /**
     * Parses sDate with sFormat into an instant, then prints that instant with outputFormat as
     * seen in tz.
     */
    private static String stringToLocaDate(String sDate, String sFormat, String outputFormat, TimeZone tz) throws Exception
    {
        SimpleDateFormat sdf = new SimpleDateFormat(outputFormat);
        sdf.setTimeZone(tz);
        return sdf.format(stringToDate(sDate, sFormat));
    }

    /**
     * CLEANCONFIG and VALIDCONFIG frames carry only the configuration id.
     */
    public static String makeCleanConfig(int configId)
    {
        return "SOT\";\"TYPE=CLEANCONFIG\";\"CONFID="+configId+"\";\"EOT";
    }
    
    public static String makeValidConfig(int configId)
    {
        return "SOT\";\"TYPE=VALIDCONFIG\";\"CONFID="+configId+"\";\"EOT";
    }

    /**
     * A negative argument leaves that field out, while 0 is sent; (50, -1, -1, 1) gives
     * SOT";"TYPE=DISPLAYCONTROL";"CONTRAST=50";"POWER=1";"EOT.
     */
    public static String makeDisplayControl(int contrast, int luminosity, int volume, int power)
    {
        String retour = "SOT\";\"TYPE=DISPLAYCONTROL";
        if(contrast>-1) retour+="\";\""+DISPLAYCONTROLCONTRAST+"="+contrast;
        if(luminosity>-1) retour+="\";\""+DISPLAYCONTROLLUMINOSITY+"="+luminosity;
        if(volume>-1) retour+="\";\""+DISPLAYCONTROLVOLUME+"="+volume;
        if(power>-1) retour+="\";\""+DISPLAYCONTROLPOWER+"="+power;
        retour+="\";\"EOT";
        return retour;        
    }
    
    /**
     * Login and password go into the frame as plain text, unescaped.
     */
    public static String makeAuthentication(String login, String password)
    {
        return "SOT\";\"TYPE="+PDUTYPEAUTHENTICATION+"\";\""+PDULOGIN+"="+login+"\";\""+PDUPASSWORD+"="+password+"\";\"EOT";
    }
    
    /**
     * Boolean.parseBoolean is true only for "true" in any case, so a missing SUCCESS field (""
     * from getValueOf) or any other text gives false; an exception, such as one from a null
     * response, also ends in false.
     */
    public static boolean getAuthenticationSuccess(String authenticationResponse)
    {
        boolean retour = false;
        try
        {
            retour = Boolean.parseBoolean(getValueOf(authenticationResponse, PDUSUCCESS));
        }
        catch (Exception ex){}
        return retour;
    }
    
    /**
     * Returns the REASON value, or "" when the field is missing or reading it throws.
     */
    public static String getAuthenticationReason(String authenticationResponse)
    {
        String retour = "";
        try
        {
            retour = getValueOf(authenticationResponse, PDUREASON);
        }
        catch (Exception ex){}
        return retour;
    }
}
